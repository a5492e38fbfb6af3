package com.quicksdk;

import android.app.Application;

/** Stand-in for the QuickSDK channel SDK's application base class. */
public class QuickSdkApplication extends Application {
}
