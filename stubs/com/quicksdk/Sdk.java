package com.quicksdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the QuickSDK channel SDK's entry point: init answers the init listener, exit
 * answers the exit listener; lifecycle calls are taken and ignored.
 */
public class Sdk {
    private static final Sdk INSTANCE = new Sdk();

    public static Sdk getInstance() {
        return INSTANCE;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * productCode and productKey are ignored and onSuccess is the only answer, whereas the real
     * SDK can report a failed init through onFailed.
     */
    public void init(Activity activity, String productCode, String productKey) {
        post(() -> {
            if (QuickSDK.getInstance().initNotifier != null) {
                QuickSDK.getInstance().initNotifier.onSuccess();
            }
        });
    }

    public void exit(Activity activity) {
        post(() -> {
            if (QuickSDK.getInstance().exitNotifier != null) {
                QuickSDK.getInstance().exitNotifier.onSuccess();
            }
        });
    }

    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
