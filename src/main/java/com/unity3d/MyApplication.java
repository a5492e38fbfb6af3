/*
 * Hooks the application's context attach and creation so that, after the QuickSdkApplication base
 * class runs each step, the game SDK gets the same step.
 */
package com.unity3d;

import android.content.Context;

import cn.draritro.gamesdk.KKKGameSdk;

import com.quicksdk.QuickSdkApplication;

public class MyApplication extends QuickSdkApplication {
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        KKKGameSdk.getInstance().attachBaseContext(this,base);
    }
    @Override
    public void onCreate() {
        super.onCreate();
        KKKGameSdk.getInstance().initApplication(this);
    }
}
