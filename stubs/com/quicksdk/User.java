package com.quicksdk;

import android.app.Activity;
import android.provider.Settings;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

import java.util.UUID;

/**
 * Stand-in for the QuickSDK channel SDK's account calls: login answers with a user of this device
 * and a fresh token, logout answers the logout listener, and the last role data is kept.
 */
public class User {
    private static final User INSTANCE = new User();
    private GameRoleInfo lastGameRoleInfo;

    public static User getInstance() {
        return INSTANCE;
    }

    public void login(Activity activity) {
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        String uid = "el_" + Integer.toHexString(String.valueOf(androidId).hashCode());
        UserInfo userInfo = new UserInfo(uid, UUID.randomUUID().toString(), "player_" + uid);
        Sdk.post(() -> {
            if (QuickSDK.getInstance().loginNotifier != null) {
                QuickSDK.getInstance().loginNotifier.onSuccess(userInfo);
            }
        });
    }

    public void logout(Activity activity) {
        Sdk.post(() -> {
            if (QuickSDK.getInstance().logoutNotifier != null) {
                QuickSDK.getInstance().logoutNotifier.onSuccess();
            }
        });
    }

    public void setGameRoleInfo(Activity activity, GameRoleInfo roleInfo, boolean isCreateRole) {
        lastGameRoleInfo = roleInfo;
    }

    public GameRoleInfo getLastGameRoleInfo() {
        return lastGameRoleInfo;
    }
}
