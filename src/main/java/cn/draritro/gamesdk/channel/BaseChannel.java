/*
 * Holds the hooks SdkCore calls on its one channel: version and code, start-up, login, logout,
 * pay, exit, role reports and activity lifecycle events. Before it starts the channel, SdkCore
 * passes itself as the IFuseResponse to init2. Results then come back through SdkCore's onInit,
 * onLogin, onLogout, onPayFinish and onExit overrides. The empty strings returned here become the
 * channel name and version in the data SDK's package info and in CommonParamMap. Because
 * shouldShowExitDialog returns false, SdkCore shows its own exit dialog unless a subclass
 * overrides it.
 */
package cn.draritro.gamesdk.channel;

import android.app.Activity;
import android.content.Intent;

import cn.draritro.gamesdk.base.entity.KKKGameChargeInfo;
import cn.draritro.gamesdk.base.entity.KKKGameInitInfo;
import cn.draritro.gamesdk.base.entity.KKKGameRoleData;
import cn.draritro.gamesdk.base.entity.LoginInfo;
import cn.draritro.gamesdk.base.inter.IFuseResponse;

import org.json.JSONObject;

/**
 * What SdkCore asks of a channel. A channel overrides what its SDK does; the rest does nothing.
 */
public class BaseChannel {

    public String getVersion() {
        return "";
    }

    public String getChannelCode() {
        return "";
    }

    public void init2(Activity activity, KKKGameInitInfo kkkGameInitInfo, IFuseResponse callback) {
    }

    public void login2(Activity activity, LoginInfo loginInfo) {
    }

    public void logout2(Activity activity) {
    }

    public void pay2(Activity activity, KKKGameChargeInfo kkkGameChargeInfo, JSONObject jsonObject) {
    }

    public boolean shouldShowExitDialog() {
        return false;
    }

    public boolean exit2(Activity activity) {
        return false;
    }

    public void submitGameRoleData(Activity activity, KKKGameRoleData roleData) {
    }

    public void updateGameRoleData(Activity activity, KKKGameRoleData roleData) {
    }

    public void onRoleLevelUp(Activity activity, KKKGameRoleData roleData) {
    }

    public void onActivityResult2(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onNewIntent2(Intent intent) {
    }

    public void onRestart(Activity activity) {
    }

    public void onStart2(Activity activity) {
    }

    public void onResume2(Activity activity) {
    }

    public void onPause2(Activity activity) {
    }

    public void onStop2(Activity activity) {
    }

    public void onDestroy2(Activity activity) {
    }
}
