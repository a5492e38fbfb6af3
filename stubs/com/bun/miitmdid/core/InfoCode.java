package com.bun.miitmdid.core;

/**
 * Stand-in for the MSA OAID SDK 1.1.0 result codes of MdidSdkHelper.InitSdk.
 */
public class InfoCode {
    public static final int INIT_INFO_RESULT_OK = 1008610;
    public static final int INIT_INFO_RESULT_DELAY = 1008614;
}
