/*
 * Splash screen shown on a white background. When the SDK stops the splash, it reads the main
 * activity's class name from the manifest meta-data key KKK_MAIN_ACTIVITY2 and starts that
 * activity. A missing key, lookup failure or unknown class is logged and no activity is started.
 */
package cn.draritro.gamesdk.channel.impl.el;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;

import cn.draritro.component.tools.log.K3LogMode;
import cn.draritro.component.tools.log.K3Logger;

import com.quicksdk.QuickSdkSplashActivity;

public class ElSplashActivity extends QuickSdkSplashActivity {

    @Override
    public int getBackgroundColor() {
        return Color.WHITE;
    }

    /**
     * Returns null when the package lookup fails, when there is no meta-data, or when the key is
     * absent.
     */
    private String getMainActivityName(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            if (bundle != null && bundle.containsKey("KKK_MAIN_ACTIVITY2"))
                return bundle.getString("KKK_MAIN_ACTIVITY2");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onSplashStop() {
        try {
            // 通过meta.data的方式来设定主Activity的名称
            String mainActivityName = getMainActivityName(this);
            K3Logger.d(K3LogMode.NONE, "ELSplashActivity -> onSplashEnd. startActivity:" + mainActivityName);
            // A null name makes Class.forName throw, and so does a class that does not exist. Both
            // are caught below, so the splash stops without opening anything.
            Intent toMainActivity = new Intent(ElSplashActivity.this, Class.forName(mainActivityName));
            startActivity(toMainActivity);
        } catch (Exception e) {
            e.printStackTrace();
            K3Logger.e(K3LogMode.NONE, "ELSplashActivity -> onSplashEnd Exception:" + e.getMessage());
        }
    }
}
