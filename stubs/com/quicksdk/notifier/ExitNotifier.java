package com.quicksdk.notifier;

/** Stand-in for the QuickSDK channel SDK's exit listener. */
public interface ExitNotifier {
    void onSuccess();

    void onFailed(String code, String message);
}
