package com.quicksdk;

/** Stand-in for the QuickSDK channel SDK's extras: the channel type of this package. */
public class Extend {
    private static final Extend INSTANCE = new Extend();

    public static Extend getInstance() {
        return INSTANCE;
    }

    public int getChannelType() {
        return 0;
    }
}
