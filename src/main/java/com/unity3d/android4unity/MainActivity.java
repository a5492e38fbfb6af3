/*
 * Bridges a Unity game to a game SDK. Unity calls SDKCall for fire-and-forget actions, which run
 * on the UI thread, or SDKCallWithRet for synchronous string answers. JSON parameters from Unity
 * are turned into SDK entity objects before the SDK is called. SDK results come back through the
 * sdkCallBack listener and are relayed to Unity by sendCallback as "NAME~params" messages.
 * login_check stores uid, channelId and guid, and the init callback stores result_init and
 * age_level; pay, role uploads and the getters read these fields. Every activity lifecycle event
 * is forwarded to the SDK after the superclass handles it.
 */
package com.unity3d.android4unity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.util.Log;
import android.view.KeyEvent;

import cn.draritro.gamesdk.KKKGameSdk;
import cn.draritro.gamesdk.api.PermissionCallBack;
import cn.draritro.gamesdk.base.entity.KKKGameChargeInfo;
import cn.draritro.gamesdk.base.entity.KKKGameInitInfo;
import cn.draritro.gamesdk.base.entity.KKKGameRoleData;
import cn.draritro.gamesdk.base.entity.KKKGameUserInfo;
import cn.draritro.gamesdk.base.entity.RoleFriend;
import cn.draritro.gamesdk.base.inter.KKKGameCallBack;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {
    public final static String TAG = "MainActivity--";
    /**
     * UnitySendMessage delivers every callback to the game object with this name and calls this
     * method on it, so both must match what the Unity scene defines.
     */
    public final static String CALLBACK_GAMEOBJECT_NAME = "SDK_CALLBACK";
    public final static String CALLBACK_GAMEOBJECT_FUNC = "SDKCallMessage";
    /**
     * Static so that get_channelName can reach it; it is null until the first onCreate assigns it,
     * and the SDK queries that take it rely on that assignment.
     */
    private static Context context;

    /**
     * uid, channelId and guid are filled only by login_check; until then uid and guid are null and
     * channelId is 0, and pay and role uploads send those values.
     */
    private String uid;
    private int channelId;
    /**
     * Set from the init result's "age_level"; stays 0 if init fails or the key is absent.
     */
    private int age_level;
    private String guid;

    /**
     * Empty until initOnFinish runs, then "1" on success or "0" on failure; SDK_INIT reports
     * whatever value it holds at that moment.
     */
    private String result_init = "";

    /**
     * The names of these constants are the prefixes of the messages sent to Unity, so renaming one
     * changes what Unity receives.
     */
    public enum SDKCallBack {
        SDK_INIT_RET, SDK_LOGIN_RET, SDK_LOGOUT_RET, SDK_PAY_RET
    }

    /**
     * sdkCallBack is a field initializer, so it already exists when it is passed to init here;
     * context is assigned first so the static helpers can use it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        //初始化sdk
        KKKGameInitInfo kkkGameInitInfo = new KKKGameInitInfo();
        kkkGameInitInfo.setLandScape(true);
        kkkGameInitInfo.setFloatPosition(4);
        // Same rate of 10 that getKKKGameChargeInfo puts on every order.
        kkkGameInitInfo.setRate(10);
        kkkGameInitInfo.setProductName("元宝");
        kkkGameInitInfo.setDebug(false);
        kkkGameInitInfo.setNewLoginMode(true);

        // The outcome is delivered to initOnFinish, which fills result_init and age_level.
        KKKGameSdk.getInstance().init(this, kkkGameInitInfo, sdkCallBack);

    }

    /**
     * 检查权限
     */
    private void checkPermission() {
        String[] permissions = new String[]{Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        // Results are only logged; a null granted or denied array is skipped rather than iterated.
        KKKGameSdk.getInstance().checkPermission(MainActivity.this, permissions,
                new PermissionCallBack() {
                    @Override
                    public void checkPermissionResult(String[] grantedPermission, String[] deniedPermission) {
                        if (grantedPermission != null) {
                            for (String granted : grantedPermission) {
                                Log.d(TAG, "同意的权限 = " + granted);
                            }
                        }
                        if (deniedPermission != null) {
                            for (String denied : deniedPermission) {
                                Log.d(TAG, "拒绝的权限 = " + denied);
                            }
                        }
                    }
                });
    }
    /**
     * Answers two keys only: "package_id" comes from the SDK, and "channel_id" is the value stored
     * by login_check (0 before it runs).
     */
    private String getAssetsValue(String param) {
        switch (param) {
            case "package_id":
                return String.valueOf(KKKGameSdk.getInstance().getPackageId(context));
            case "channel_id":
                return String.valueOf(channelId);
            default:
                break;
        }
        return "";//未知键返回空字符串而不是null
    }
    /**
     * Reads the "CHANNEL" entry of the application's manifest meta-data. Any exception, such as
     * missing meta-data or a null context, leaves the result as ""; if the meta-data exists but
     * has no such key, getString yields null.
     */
    public static  String get_channelName(){
        String channelName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            channelName = applicationInfo.metaData.getString("CHANNEL");
        } catch (Exception e) {

        }
        return channelName;
    }
    /**
     * unity调用
     *
     * @param key
     * @param value
     */
    public void SDKCall(final String key, final String value) {
        // Posts the work to the UI thread and returns at once, so Unity learns results only
        // through sendCallback; exceptions thrown inside are swallowed and send nothing back.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    //unity进行调用，暂时定义了几个方法，如果需要随时加
                    switch (key) {
                        case "SDK_LOGIN":
                            login(value);
                            break;
                        case "SDK_LOGOUT":
                            logout();
                            break;
                        case "SDK_PAY":
                            pay(value);
                            break;
                        case "SDK_LOGOUT_USER":
                            logout_user();
                            break;
                        case "SDK_INIT":
                            // Replies immediately with the stored init state, for example
                            // "SDK_INIT_RET~1" after a successful init, or "SDK_INIT_RET~" if init
                            // has not finished yet.
                            sendCallback(SDKCallBack.SDK_INIT_RET.toString(), result_init);
                            break;
                        case "SDK_UPLOAD_USER_DATA":
                            uploadUserData(value);
                            break;
                        default:
                            Log.w(TAG, "unknown unity message : " + key + "  params : " + value);
                            break;
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Runs on the caller's thread, unlike SDKCall. Query keys return a value as a string, while
     * action keys and unknown keys return "".
     */
    public String SDKCallWithRet(final String func, final String param) {
        switch (func) {
            case "getUid":
                return uid;
            case "SDK_LOGIN_CHECK":
                // Stores uid, channelId and guid before returning, so a following "getUid" or
                // "getGuid" sees the new values.
                login_check(param);
                break;
            case "SDK_OpenAgrementView":
                SDK_Agrement(param);
                break;
            case "SDK_GetAgeLevel":
                return String.valueOf(age_level);
            case "getDeployId":
                return String.valueOf(KKKGameSdk.getInstance().getDeployId(context));

            case "getChannelId":
                return String.valueOf(channelId);

            case "getPackageId":
                return String.valueOf(KKKGameSdk.getInstance().getPackageId(context));

            case "channelName":
                return get_channelName();

            case "getAssetsValue":
                return getAssetsValue(param);
            case "getGuid":
                return guid;
            case "SDK_OpenQuestionnaire":
                KKKGameSdk.getInstance().openQuestionnaire(param);
                break;
            case "phoneData":
                return get_phoneData();
            case "SDK_OpenGmPage":
                KKKGameSdk.getInstance().openGmPage(context);
                break;
            default:
                return "";
        }
        return "";
    }

    /**
     * Maps "1" to "6" onto the same numbers; any other string keeps the default of 3, so an
     * unknown type opens agreement view 3.
     */
    public void SDK_Agrement(String type) {
        long type_long = 3;
        switch (type) {
            case "1":
                type_long = 1;
                break;
            case "2":
                type_long = 2;
                break;
            case "3":
                type_long = 3;
                break;
            case "4":
                type_long = 4;
                break;
            case "5":
                type_long = 5;
                break;
            case "6":
                type_long = 6;
                break;
        }
        KKKGameSdk.getInstance().openAgreementView(context, type_long);
    }

    /**
     * sdk回调
     */
    private KKKGameCallBack sdkCallBack = new KKKGameCallBack() {

        /**
         * 初始化回调
         * @param code 0:初始化成功
         */
        @Override
        public void initOnFinish(int code, String result) {
            // Code 0 marks init as done and reads age_level. getInt throws when the key is missing
            // or not numeric, which is caught, so age_level keeps its earlier value while
            // result_init is still "1".
            if (code == 0) {
                result_init = "1";
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    age_level = jsonObject.getInt("age_level");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                result_init = "0";
            }

        }

        /**
         * 登录回调
         * @param code 0:登录成功
         */
        @Override
        public void loginOnFinish(int code, String result) {
            Log.d(TAG, "loginOnFinish: code =  " + code + "\tresult = " + result);
            // Only code 0 with a parsable "auth_code" forwards that code; a nonzero code or a
            // parse failure sends an empty parameter, which is how Unity tells failure apart.
            if (code == 0) {
                try {

                    JSONObject object = new JSONObject(result);
                    String authCode = object.getString("auth_code");
                    sendCallback(SDKCallBack.SDK_LOGIN_RET.toString(), authCode);
                } catch (Exception e) {
                    e.printStackTrace();
                    sendCallback(SDKCallBack.SDK_LOGIN_RET.toString(), "");
                }
            } else {
                sendCallback(SDKCallBack.SDK_LOGIN_RET.toString(), "");
            }
        }

        /**
         * 注销账号的回调
         */
        @Override
        public void logoutOnFinish(int code, String result) {
            // Sends "SDK_LOGOUT_RET~" whatever the code or result is.
            sendCallback(SDKCallBack.SDK_LOGOUT_RET.toString(), "");
        }

        /**
         * 退出框回调
         * @param code 0:确定退出游戏
         */
        @Override
        public void exitViewOnFinish(int code, String result) {
            if (code == 0) {
                // Confirming the SDK exit dialog ends the process; any other code leaves the game
                // running.
                System.exit(0);
            }
        }


        @Override
        public void extendFunctionOnFinish(String function, String result) {
            Log.d(TAG, "sdk extendFunctionOnFinish, functionName=" + function + "\tfunctionResult = " + result);
        }

        //重新登录的回调
        @Override
        public void reloginOnFinish(int state, String msg) {
            Log.d(TAG, "ReloginOnFinish.code=" + state + "  result = " + msg);
            // Only states 0 and 3 start a new SDK login; other states are just logged.
            if (state == 0 || state == 3) {
                KKKGameSdk.getInstance().reLogin(MainActivity.this);
            }
        }

        //支付回调
        @Override
        public void chargeOnFinish(int code, String result) {
            // Success reaches Unity as "SDK_PAY_RET~1"; every other code sends "SDK_PAY_RET~".
            if (code == 0) {
                sendCallback(SDKCallBack.SDK_PAY_RET.toString(), "1");
            } else {
                sendCallback(SDKCallBack.SDK_PAY_RET.toString(), "");
            }
        }
    };

    /**
     * 发送事件回unity
     */
    public void sendCallback(String callBack, String params) {
        // Joins the name and parameter with "~" and turns a null parameter into "", so login
        // success with code abc arrives as "SDK_LOGIN_RET~abc" and a null parameter as
        // "SDK_LOGIN_RET~".
        UnityPlayer.UnitySendMessage(CALLBACK_GAMEOBJECT_NAME, CALLBACK_GAMEOBJECT_FUNC, callBack
                + "~" + (params == null ? "" : params));
    }

    /**
     * 返回键弹出sdk退出框
     *
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed and never reaches the Unity activity; the SDK exit
        // dialog appears only when the SDK reports that it has one.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (KKKGameSdk.getInstance().hasExitView(this)) {
                KKKGameSdk.getInstance().showExitView(MainActivity.this);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each lifecycle override calls super first and then passes the same event to the SDK,
        // keeping the SDK in step with the activity.
        KKKGameSdk.getInstance().onPause(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        KKKGameSdk.getInstance().onResume(this);
    }



    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        KKKGameSdk.getInstance().onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        KKKGameSdk.getInstance().onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        KKKGameSdk.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        KKKGameSdk.getInstance().onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onStart() {
        super.onStart();
        KKKGameSdk.getInstance().onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        KKKGameSdk.getInstance().onStop(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        KKKGameSdk.getInstance().onRestart(this);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        KKKGameSdk.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Builds an order from Unity's JSON. Missing keys become "" or 0 through optString and optInt,
     * and if the text is not valid JSON the object is returned with none of these fields set.
     */
    public KKKGameChargeInfo getKKKGameChargeInfo(String command) {
        KKKGameChargeInfo kkkGameChargeInfo = new KKKGameChargeInfo();
        try {
            JSONObject object = new JSONObject(command);

            // The price is read in whole yuan and becomes 0 when missing: a price of 6 gives an
            // amount of 600 fen and a chargeMount of 60 game currency.
            int price = object.optInt("price");                   //元单位
            kkkGameChargeInfo.setAmount(price * 100);                //分单位
            kkkGameChargeInfo.setPriceType(0);                      //价格类型
            String cpOrder = object.optString("cpOrder");
            kkkGameChargeInfo.setRate(10);                        //游戏内货币与分的比例
            kkkGameChargeInfo.setChargeMount(price * 10);         //玩家充值后，可兑换的游戏内货币数量
            kkkGameChargeInfo.setProductName("黄金");           //游戏内商品名称
            kkkGameChargeInfo.setDes(object.optString("goodsName"));                      //游戏内商品描述
            // The game's order id travels as the callback info, so the payment notice can be
            // matched to the order.
            kkkGameChargeInfo.setCallBackInfo(cpOrder);//开发者为本次订单自定义的参数
            kkkGameChargeInfo.setServerId(object.optString("serverId"));
            kkkGameChargeInfo.setRoleId(object.optString("roleID"));
            kkkGameChargeInfo.setRoleName(object.optString("roleName"));
            kkkGameChargeInfo.setServerName(object.optString("serverName"));
            kkkGameChargeInfo.setProductIdCp(object.optString("productId"));                //游戏内商品ID
            kkkGameChargeInfo.setCallbackURL(object.optString("payNotifyUrl"));             //充值回调地址
            kkkGameChargeInfo.setLastMoney("0");                          //余额
            kkkGameChargeInfo.setRoleLevel(object.optString("roleLevel"));                     //玩家游戏角色等级
            kkkGameChargeInfo.setSociaty("帮派名字");                                //公会/帮派名称
            kkkGameChargeInfo.setSociatylevel("10");                            //公会/帮派等级
            kkkGameChargeInfo.setFortlevel("10");                               //要塞等级
            kkkGameChargeInfo.setPetlevel("10");                                //宠物等级
            kkkGameChargeInfo.setVipLevel(object.optString("vipLevel"));                           //vip等级
            // Comes from login_check, not from the command; it is null if no login check has run.
            kkkGameChargeInfo.setUid(uid);
            kkkGameChargeInfo.setCpSign(object.optString("cpSign"));
        } catch (Exception e) {

        }
        return kkkGameChargeInfo;
    }


    /**
     * 填充角色数据
     */
    public KKKGameRoleData getKKKGameRoleData(String data) {
        // Only the identity, level, server, money and time fields come from the JSON; gender,
        // online time and the two friend entries are fixed, and the other fields are empty
        // strings.
        KKKGameRoleData roleData = new KKKGameRoleData();
        try {
            JSONObject object = new JSONObject(data);
            roleData.setRoleId(object.optString("roleID"));                    //角色ID
            roleData.setRoleName(object.optString("roleName"));                    //角色名字
            roleData.setRoleLevel(object.optString("roleLevel"));                     //角色等级
            roleData.setServerId(object.optString("serverId"));
            roleData.setServerName(object.optString("serverName"));                    //分服名字
            roleData.setVipLevel(object.optString("vipLevel"));                    //VIP等级
            roleData.setUserMoney(object.optString("money"));                      //玩家剩余币
            roleData.setUid(uid);                         //玩家帐号
            roleData.setRoleCTime(object.optString("time_createRole"));
            roleData.setRoleLevelMTime(object.optString("time_server"));
            roleData.setGender("男");                    //角色性别
            roleData.setProfessionId("");               //角色职业ID
            roleData.setProfession("");                 //角色职业
            roleData.setPower("");                      //玩家战力

            roleData.setPartyId("");                    //帮派ID
            roleData.setPartyName("");                  //角色帮派名称
            roleData.setPartyLevel("");                         //帮派等级
            roleData.setFortLevel("");                          //要塞等级
            roleData.setPetLevel("");                           //宠物等级
            roleData.setPartyRoleId("");                //帮派中的角色ID
            roleData.setPartyRoleName("");              //帮派中的角色名称
            roleData.setOnlineTime(60);                     //当前角色在线时长
            //角色好友关系
            RoleFriend role1 = new RoleFriend(11, 0, 1, "夫妻");
            RoleFriend role2 = new RoleFriend(11, 0, 2, "结拜");
            List<RoleFriend> list = new ArrayList<RoleFriend>();
            list.add(role1);
            list.add(role2);
            roleData.setFriendList(list);
            roleData.setStage("");
            roleData.setGloryLevel("");
            roleData.setTodayCharge("");
            roleData.setFirstCreate("");                        //第一次创建账号时间
            roleData.setFirstLogin("");                         //第一次登录时间
            roleData.setTotalCharge("");                       //玩家累计充值额度
        } catch (Exception e) {

        }
        return roleData;
    }

    /**
     * 调用sdk登录方法
     */
    public void login(String command) {
        // The command is not read; the SDK reports the login result to loginOnFinish.
        KKKGameSdk.getInstance().login(MainActivity.this);
    }

    /**
     * 调用sdk重新登录
     */
    public void logout() {
        // Logout is carried out as an SDK relogin of this activity.
        KKKGameSdk.getInstance().reLogin(this);
    }

    public void logout_user() {

    }

    /**
     * Stores user_id, channel_id and guid before building the user info, so later calls read them
     * even if the SDK check fails. Missing keys give "" or 0, and invalid JSON leaves the old
     * values and skips the check.
     */
    public void login_check(String command) {
        try {
            JSONObject object = new JSONObject(command);
            uid = object.optString("user_id");
            channelId = object.optInt("channel_id");
            guid = object.optString("guid");

            KKKGameUserInfo kkkGameUserInfo = new KKKGameUserInfo();
            kkkGameUserInfo.setLoginStatus(true);                   //登录状态，true为已经登录，false未登录
            kkkGameUserInfo.setUserId(uid);                  //cp游戏登录游戏接口登录返回的uid
            kkkGameUserInfo.setDeployId(channelId);                             //渠道id
            KKKGameSdk.getInstance().checkUserInfo(MainActivity.this, kkkGameUserInfo);
        } catch (Exception e) {

        }
    }

    /**
     * 调用sdk 支付方法
     */
    public void pay(String command) {
        KKKGameChargeInfo gameChargeInfo = getKKKGameChargeInfo(command);
        KKKGameSdk.getInstance().charge(MainActivity.this, gameChargeInfo);
    }

    /**
     * "ext" selects the event: "1" role creation, "2" entering the game, "3" level-up; any other
     * value sends nothing. The same command is parsed again to build the role data.
     */
    public void uploadUserData(String command) {
        try {
            JSONObject object = new JSONObject(command);
            String ext = object.optString("ext");
            switch (ext) {
                case "1":
                    //角色创建
                    KKKGameSdk.getInstance().roleCreate(MainActivity.this, getKKKGameRoleData(command));
                    break;
                case "2":
                    //进入游戏
                    KKKGameSdk.getInstance().roleLogin(this, getKKKGameRoleData(command));
                    break;
                case "3":
                    //角色升级
                    KKKGameSdk.getInstance().roleLevelUpdate(MainActivity.this, getKKKGameRoleData(command));
                    break;
            }

        } catch (Exception e) {

        }
    }
    /**
     * 获取设备型号与系统版本
     */
    public String get_phoneData() {
        String language = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? LocaleList.getDefault().get(0).getLanguage() : Locale.getDefault().getLanguage();

        // Brand and model are joined with a space, and the OS string has no space before the
        // release, for example "Android13".
        String deviceModel = android.os.Build.BRAND + " " + android.os.Build.MODEL;
        String os = "Android" + android.os.Build.VERSION.RELEASE;
        try {
            Map<String, String> map = new HashMap();
            map.put("deviceModel", deviceModel);
            map.put("os", os);

            // Builds a JSON object with the two keys "deviceModel" and "os"; any exception is
            // printed and "" is returned.
            JSONObject jsonObject = new JSONObject(map);
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
