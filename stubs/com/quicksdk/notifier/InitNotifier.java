package com.quicksdk.notifier;

/** Stand-in for the QuickSDK channel SDK's init listener. */
public interface InitNotifier {
    void onSuccess();

    void onFailed(String code, String message);
}
