/*
 * Drives the app in one Robolectric test from its launcher activity to MainActivity and then calls
 * into it. run owns the sequence and open builds each activity. pump advances the main looper in
 * 100 ms slices and calls report after every slice, so dialogs, toasts and pages show up in the
 * output as they happen. The fields hold what report has already printed, so each dialog and toast
 * is printed once. FuseServer is started on port 18780 before the launcher activity is built.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.unity3d.android4unity.MainActivity;

import fuseserver.FuseServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part of a phone run (see README "Start"): Robolectric has created MyApplication;
 * this starts the launcher activity, follows each activity the app starts, accepts the first
 * dialog (its last button, the confirm one) like a player would, then plays Unity's part for the calls named in
 * -Dcalls ("KEY=value" for SDKCall, "?func=param" for SDKCallWithRet, separated by "|") and
 * prints the screens and pages opened, dialogs, toasts, UnitySendMessage calls and SDKCallWithRet answers.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private final List<Dialog> seenDialogs = new ArrayList<>();
    private String lastToast;
    private Activity current;
    private boolean inGame;

    @Test
    public void run() throws Exception {
        // Sends android.util.Log output to stdout, so the app's own log lines appear between the
        // "==" lines.
        ShadowLog.stream = System.out;
        FuseServer.start(18780);
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("== application: " + app.getClass().getName());
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(launcher);
        // Up to 20 rounds of about one second each. Every round pumps, then opens the activity the
        // current one started, if any, so a chain of up to 20 screens is followed until
        // MainActivity is current.
        for (int i = 0; i < 20 && !(current instanceof MainActivity); i++) {
            pump(1000);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                open(next);
            }
        }
        // Lets MainActivity's startup work run for another two seconds before any call is made.
        pump(2000);
        if (!(current instanceof MainActivity)) {
            System.out.println("== the game screen was not reached");
            return;
        }
        MainActivity game = (MainActivity) current;
        // Set only here. Until now report must leave started activities queued for the loop above
        // to open; from now on report takes them off the queue and prints them as pages instead.
        inGame = true;
        String calls = System.getProperty("calls", "");
        // An empty -Dcalls gives one empty piece, which is skipped, as are pieces from "||". Only
        // the first '=' splits a piece. For "A=x=y", key is "A" and value is "x=y"; for "?B",
        // withRet is true, key is "B" and value is "".
        for (String call : calls.split("\\|")) {
            if (call.isEmpty()) {
                continue;
            }
            boolean withRet = call.startsWith("?");
            String body = withRet ? call.substring(1) : call;
            int eq = body.indexOf('=');
            String key = eq < 0 ? body : body.substring(0, eq);
            String value = eq < 0 ? "" : body.substring(eq + 1);
            if (withRet) {
                System.out.println("== SDKCallWithRet(" + key + ", " + value + ") = " + game.SDKCallWithRet(key, value));
            } else {
                System.out.println("== SDKCall(" + key + ", " + value + ")");
                game.SDKCall(key, value);
            }
            // Three seconds after each call, so its dialogs, toasts and pages are printed before
            // the next call.
            pump(3000);
        }
    }

    private void open(Intent intent) throws ClassNotFoundException {
        // The intent must name its component; for an implicit intent getComponent() is null. A
        // class that is not an Activity fails in asSubclass. setup() carries the activity through
        // create, start, postCreate, resume and visible.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("== screen: " + type.getSimpleName() + " " + intent);
        current = Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper and the app's background work for about this many milliseconds. */
    private void pump(long millis) throws InterruptedException {
        // Runs ceil(millis/100) slices. pump(1000) runs 10 slices, which advance looper time by
        // 1000 ms but take about 200 ms of real time. The real sleep gives threads outside the
        // looper time to run.
        for (long spent = 0; spent < millis; spent += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            report();
        }
    }

    private void report() {
        // getShownDialogs keeps every dialog shown so far, so seenDialogs stops a dialog from
        // being printed again on later slices.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!seenDialogs.contains(dialog)) {
                seenDialogs.add(dialog);
                List<TextView> texts = new ArrayList<>();
                collect(dialog.getWindow().getDecorView(), texts);
                StringBuilder line = new StringBuilder("== dialog:");
                for (TextView text : texts) {
                    line.append(" [").append(text.getText()).append("]");
                }
                System.out.println(line);
                // Only the first dialog ever seen is answered. confirm ends as the last TextView
                // with a click listener in tree order. With texts [title][message][Cancel][OK],
                // where Cancel and OK are clickable, OK is tapped.
                if (seenDialogs.size() == 1 && !texts.isEmpty()) {
                    TextView confirm = null;
                    for (TextView text : texts) {
                        if (text.hasOnClickListeners()) {
                            confirm = text;
                        }
                    }
                    if (confirm != null) {
                        System.out.println("== tap: " + confirm.getText());
                        confirm.performClick();
                    }
                }
            }
        }
        // Only inGame. Every slice drains the queue of started activities and prints each one's
        // action and data without opening it.
        for (Intent opened; inGame && (opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            System.out.println("== opens: " + opened.getAction() + " " + opened.getDataString());
        }
        // Only the newest toast is visible here. Two toasts within one slice print only the later
        // one, and a toast with the same text as the last one printed is not printed again.
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            lastToast = toast;
            System.out.println("== toast: " + toast);
        }
    }

    /**
     * Depth-first and in child order, so texts keep their on-screen tree order. Buttons are
     * TextViews and are collected too.
     */
    private static void collect(View view, List<TextView> texts) {
        if (view instanceof TextView) {
            texts.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
