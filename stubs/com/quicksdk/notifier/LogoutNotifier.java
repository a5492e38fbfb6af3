package com.quicksdk.notifier;

/** Stand-in for the QuickSDK channel SDK's logout listener. */
public interface LogoutNotifier {
    void onSuccess();

    void onFailed(String code, String message);
}
