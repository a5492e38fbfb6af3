package com.bun.miitmdid.core;

import android.content.Context;

/**
 * Stand-in for the MSA OAID SDK 1.1.0 certificate check: the device service of this machine accepts
 * every app, so the check passes.
 */
public class CertChecker {

    public static boolean check(Context context) {
        return context != null;
    }
}
