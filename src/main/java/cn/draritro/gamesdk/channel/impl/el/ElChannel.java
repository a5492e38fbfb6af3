/*
 * Connects the generic channel interface of BaseChannel to the channel SDK. init2 reads a product
 * code and key from manifest meta-data. It registers notifiers that turn SDK events into
 * IFuseResponse callbacks (0 for success, -1 for failure, -2 for cancel or failed payment), then
 * starts SDK initialisation. The fields are shared state: initialized is set only by the init
 * success notifier and gates login2, and switchUserInfo is filled by a switch-account success and
 * used up by the next login2. The lifecycle and activity-result methods call the base class first
 * and then forward to the SDK, except onNewIntent2.
 */
package cn.draritro.gamesdk.channel.impl.el;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import cn.draritro.component.tools.log.K3LogMode;
import cn.draritro.component.tools.log.K3Logger;
import cn.draritro.gamesdk.base.entity.ChannelLoginResult;
import cn.draritro.gamesdk.base.entity.KKKGameChargeInfo;
import cn.draritro.gamesdk.base.entity.KKKGameInitInfo;
import cn.draritro.gamesdk.base.entity.KKKGameRoleData;
import cn.draritro.gamesdk.base.entity.LoginInfo;
import cn.draritro.gamesdk.base.inter.IFuseResponse;
import cn.draritro.gamesdk.channel.BaseChannel;

import com.quicksdk.Extend;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;

import org.json.JSONObject;

public class ElChannel extends BaseChannel {

    @Override
    public String getVersion() {
        return "2.7.4";
    }

    @Override
    public String getChannelCode() {
        return "el";
    }

    @Override
    public void onActivityResult2(Activity activity, int requestCode, int resultCode, Intent data) {
        // Base handling runs before the SDK sees the result.
        super.onActivityResult2(activity, requestCode, resultCode, data);
        //在Activity的回调方法中加入以下代码
        Sdk.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * Returns null when the package lookup fails or there is no meta-data at all. Otherwise it
     * returns a two-element array of {code, key}, with an empty string for a missing value. Values
     * that are not strings, such as a manifest value parsed as a number, are turned into text with
     * String.valueOf, so 12345 becomes "12345".
     */
    private String[] getElParams(Context context) {
        String elParams[] = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            if (bundle == null) {
                K3Logger.d(K3LogMode.INIT, "el getElParams -> metaData is null");
                return elParams;
            }
            /// elProductCode
            Object productCodeValue = bundle.get("ProductCode");
            String elProductCode = null;
            if (productCodeValue != null) {
                if (productCodeValue instanceof String) {
                    elProductCode = (String) productCodeValue;
                } else {
                    elProductCode = String.valueOf(productCodeValue);
                }
            }
            /// elProductKey
            Object productKeyValue = bundle.get("ProductKey");
            String elProductKey = null;
            if (productKeyValue != null) {
                if (productKeyValue instanceof String) {
                    elProductKey = (String) productKeyValue;
                } else {
                    elProductKey = String.valueOf(productKeyValue);
                }
            }
            elParams = new String[2];
            // replace removes every occurrence of "el_", not only a leading one. For example,
            // "el_abc" gives "abc".
            elParams[0] = elProductCode != null && !elProductCode.isEmpty() ? elProductCode.replace("el_", "") : "";
            elParams[1] = elProductKey != null && !elProductKey.isEmpty() ? elProductKey.replace("el_", "") : "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return elParams;
    }

    @Override
    public void init2(Activity activity, KKKGameInitInfo kkkGameInitInfo, IFuseResponse callback) {
        // The SDK onCreate runs before any notifier is registered or init is called.
        super.init2(activity, kkkGameInitInfo, callback);

        //在相关Activity的生命周期方法中加入以下代码
        Sdk.getInstance().onCreate(activity);

        // The field lets pay2-triggered notifiers, doUserinfo and the later lifecycle code reach
        // the same response object.
        this.callback = callback;

        // A successful init only flips initialized, which login2 checks. The result arrives here
        // asynchronously after Sdk.init below.
        QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
            public void onSuccess() {
                initialized = true;
                K3Logger.d(K3LogMode.INIT, "el init -> onSuccess");
                callback.onInit(0L, "onSuccess");
            }

            // 错误码的代码与参数的意义请参看sdk文档
            public void onFailed(String code, String message) {
                K3Logger.d(K3LogMode.INIT, "el init -> onFailed");
                callback.onInit(-1L, "onFailed");
            }
        });

        // Only a successful logout reaches the callback. A failed logout is logged and the caller
        // gets nothing.
        QuickSDK.getInstance().setLogoutNotifier(new LogoutNotifier() {
            // 退出成功通知。登出成功后游戏将重新回到登录状态，
            // 需要去显示登录界面，用户重新登录
            public void onSuccess() {
                K3Logger.d(K3LogMode.LOGIN_REGISTER, "el logout -> onLogoutSuccess");
                callback.onLogout(0L, "onLogoutSuccess");
            }

            // 错误码的代码与参数的意义请参看sdk文档
            public void onFailed(String code, String msg) {
                K3Logger.d(K3LogMode.LOGIN_REGISTER, "el logout -> onLogoutFailed");
            }
        });

        // A switch-account success is not reported at once. The UserInfo is kept until login2
        // delivers it. A null info leaves any earlier stored value in place.
        QuickSDK.getInstance().setSwitchAccountNotifier(new SwitchAccountNotifier() {
            public void onSuccess(UserInfo info) {
                K3Logger.d(K3LogMode.LOGIN_REGISTER, "el switchAccount -> onSuccess");
                // 账号切换成功，将登出后重新回到登录状态
                if (info != null) {
                    switchUserInfo = info;
                }
            }

            public void onCancel() {
                K3Logger.d(K3LogMode.LOGIN_REGISTER, "el switchAccount -> onCancel");
            }

            // 错误码的代码与参数的意义请参看sdk文档
            public void onFailed(String code, String msg) {
                K3Logger.d(K3LogMode.LOGIN_REGISTER, "el switchAccount -> onFailed");
            }
        });
        // Cancel and failure share code -2, so the caller cannot tell them apart by code. Only
        // success reports 0.
        QuickSDK.getInstance().setPayNotifier(new PayNotifier() {
            /**
             * 支付成功
             * orderID 渠道生成的订单号
             * cpOrderID cp订单号
             * extrasParams 透传参数
             */
            public void onSuccess(String orderID, String cpOrderID, String extrasParams) {
                K3Logger.d(K3LogMode.PAY, "el charge -> onSuccess cpOrderID:" + cpOrderID);
                if (ElChannel.this.callback != null)
                    callback.onPayFinish(0L, "onSuccess");
            }

            // 支付取消
            public void onCancel(String cpOrderID) {
                K3Logger.d(K3LogMode.PAY, "el charge -> onCancel");
                if (ElChannel.this.callback != null)
                    callback.onPayFinish(-2L, "onCancel");
            }

            /**
             * 支付失败
             */
            public void onFailed(String cpOrderID, String message, String trace) {
                K3Logger.d(K3LogMode.PAY, "el charge -> onFailed");
                if (ElChannel.this.callback != null)
                    callback.onPayFinish(-2L, "onFailed");
            }
        });
        // A successful login is reported through doUserinfo. Cancel reports -2 and failure reports
        // -1, both with null result objects.
        QuickSDK.getInstance().setLoginNotifier(new LoginNotifier() {
            // 登录成功返回登录结果对象
            public void onSuccess(UserInfo info) {
                K3Logger.d(K3LogMode.LOGIN_REGISTER, "el login -> onSuccess");
                doUserinfo(info);
            }

            // 登录取消
            public void onCancel() {
                K3Logger.d(K3LogMode.LOGIN_REGISTER, "el login -> onCancel");
                if (callback != null)
                    callback.onLogin(-2L, "onCancel", null, null);
            }

            /**
             * 登录失败
             *
             * @param message 错误码的代码与参数的意义请参看sdk文档
             */
            public void onFailed(String message, String trace) {
                K3Logger.d(K3LogMode.LOGIN_REGISTER, "el login -> onFailed");
                if (callback != null)
                    callback.onLogin(-1L, "onFailed", null, null);
            }
        });

        // The exit result from the SDK is passed on as onExit, with 0 for success and -1 for
        // failure.
        QuickSDK.getInstance().setExitNotifier(new ExitNotifier() {
            @Override
            public void onSuccess() {
                K3Logger.d(K3LogMode.LOGIN_REGISTER, "el exit -> onSuccess");
                // 退出成功可调用游戏或SDK的退出接口
                if (ElChannel.this.callback != null)
                    ElChannel.this.callback.onExit(0L, "onSuccess");
            }

            // 错误码的代码与参数的意义请参看sdk文档
            @Override
            public void onFailed(String code, String msg) {
                K3Logger.d(K3LogMode.LOGIN_REGISTER, "el exit -> onFailed");
                if (ElChannel.this.callback != null)
                    ElChannel.this.callback.onExit(-1L, "onFailed");
            }
        });

        // The notifiers are registered before this check, so the init notifier is already in place
        // when Sdk.init reports back. A missing meta-data bundle or an empty product code fails
        // init straight away and skips the SDK. An empty product key is not checked.
        String elParams[] = getElParams(activity);
        if (elParams == null || elParams.length < 2 || elParams[0].isEmpty()) {
            K3Logger.d(K3LogMode.INIT, "el init -> onFailed");
            callback.onInit(-1L, "onFailed");
            return;
        }
        String productCode = elParams[0];
        String productKey = elParams[1];

        K3Logger.d(K3LogMode.INIT, "el init parameter productCode:" + productCode + " appKey:" + productKey);
        // The outcome is delivered later through the InitNotifier, not by this call.
        Sdk.getInstance().init(activity, productCode, productKey);
    }

    @Override
    public void login2(Activity activity, LoginInfo loginInfo) {
        // Before a successful init, a login request is only logged. No onLogin callback fires, so
        // the caller gets no response.
        if (!this.initialized) {
            K3Logger.d("bilibili login -> 渠道未初始化成功，不能登录");
            return;
        }

        // A pending switch-account result is delivered as the login and cleared, so it is reported
        // once and no SDK login is started.
        if (switchUserInfo != null) {
            K3Logger.d(K3LogMode.LOGIN_REGISTER, "login switchAccount -> onSuccess");
            // 切换账号得到的UserInfo直接作为登录结果回调
            doUserinfo(switchUserInfo);
            switchUserInfo = null;
            return;
        }

        // With no pending switch result, the SDK login UI starts and its outcome comes back
        // through the LoginNotifier.
        User.getInstance().login(activity);
    }

    // 处理登录回调信息的接口抽象
    private void doUserinfo(UserInfo userInfo) {
        // Builds a JSON object with uid, token, user_name and the SDK's channel type, wraps it in
        // a ChannelLoginResult with userId set to the UID, and reports success code 0. Any
        // exception, such as a null userInfo, is only logged, so no login callback fires in that
        // case.
        try {
            JSONObject userinfoJson = new JSONObject();
            userinfoJson.put("uid", userInfo.getUID());
            userinfoJson.put("token", userInfo.getToken());
            userinfoJson.put("user_name", userInfo.getUserName());
            // 查看当前渠道
            userinfoJson.put("channel_code", Extend.getInstance().getChannelType());
            ChannelLoginResult channelLoginResult = new ChannelLoginResult(userinfoJson);
            channelLoginResult.userId = userInfo.getUID();
            if (callback != null)
                callback.onLogin(0L, "渠道登录成功", channelLoginResult, null);
        } catch (Exception e) {
            K3Logger.d(K3LogMode.LOGIN_REGISTER, "el doUserinfo -> onFailed:" + e.getMessage());
        }
    }

    @Override
    public void pay2(Activity activity, KKKGameChargeInfo kkkGameChargeInfo, JSONObject jsonObject) {
        // The role data is rebuilt from the charge info, not from earlier submitted role data. The
        // role creation time is fixed to "1".
        GameRoleInfo roleInfo = new GameRoleInfo();
        roleInfo.setServerID(kkkGameChargeInfo.getServerId());
        // 必填
        roleInfo.setServerName(kkkGameChargeInfo.getServerName());
        // 必填
        roleInfo.setGameRoleName(kkkGameChargeInfo.getRoleName());
        // 必填
        roleInfo.setGameRoleID(kkkGameChargeInfo.getRoleId());
        roleInfo.setRoleCreateTime("1");
        // 必填
        roleInfo.setGameUserLevel(kkkGameChargeInfo.getRoleLevel());
        // 必填
        roleInfo.setVipLevel(kkkGameChargeInfo.getVipLevel());
        // 必填
        roleInfo.setGameBalance(kkkGameChargeInfo.getLastMoney());
        // 必填
        roleInfo.setPartyName(kkkGameChargeInfo.getSociaty());
        // 必填，若无帮派传入无

        OrderInfo orderInfo = new OrderInfo();
        // 必填
        orderInfo.setCpOrderID(kkkGameChargeInfo.getOrderId());
        // 必填
        orderInfo.setGoodsName(kkkGameChargeInfo.getProductName());
        // 必填，设置充值角色的游戏币数量
        orderInfo.setCount(kkkGameChargeInfo.getAmount() * kkkGameChargeInfo.getRate() / 100);
        // The amount is in cents and is sent in yuan, so 600 becomes 6.0. The coin count above is
        // amount × rate / 100, so 600 at rate 10 gives 60.
        orderInfo.setAmount(kkkGameChargeInfo.getAmount() / 100d);
        // 必填，若是按照金额，这设置1
        orderInfo.setGoodsID("1");

        // Price and amount both carry the same yuan value. The goods ID is fixed to "1" because
        // the charge is by amount.
        orderInfo.setGoodsDesc(kkkGameChargeInfo.getDes());
        // 金额由分换算为元
        orderInfo.setPrice(kkkGameChargeInfo.getAmount() / 100d);
        // 可空
        orderInfo.setExtrasParams(kkkGameChargeInfo.getCallBackInfo());
        // 可空
        orderInfo.setCallbackUrl(kkkGameChargeInfo.getCallbackURL());

        // 3.调用 pay 接口传入所需参数执行支付
        Payment.getInstance().pay(activity, orderInfo, roleInfo);
    }

    @Override
    public boolean shouldShowExitDialog() {
        // Whether the SDK shows its own exit dialog decides the return value of exit2.
        return QuickSDK.getInstance().isShowExitDialog();
    }

    /**
     * @return 如果渠道没有退出框，则返回true。表示游戏需要退出；如果渠道有退出框，返回false,表示不需要退出游戏。
     */
    @Override
    public boolean exit2(Activity activity) {
        // When the SDK shows its own dialog, exit2 returns false. The final exit decision then
        // arrives through the ExitNotifier as onExit.
        Sdk.getInstance().exit(activity);
        return !shouldShowExitDialog();
    }

    @Override
    public void submitGameRoleData(Activity activity, KKKGameRoleData roleData) {
        // The three role-reporting methods differ only in the boolean passed. It is true here, and
        // false in updateGameRoleData and onRoleLevelUp.
        User.getInstance().setGameRoleInfo(activity,
                buildGameRoleInfo(roleData), true);
    }

    /**
     * Copies the role fields one to one. The friend list is the only value not taken from
     * roleData.
     */
    private GameRoleInfo buildGameRoleInfo(KKKGameRoleData roleData) {
        GameRoleInfo gameRoleInfo = new GameRoleInfo();
        gameRoleInfo.setServerID(roleData.getServerId()); // 游戏当前所在服务器区服ID
        gameRoleInfo.setServerName(roleData.getServerName()); // 游戏当前所在服务器区服名称
        gameRoleInfo.setGameRoleName(roleData.getRoleName()); // 玩家角色名称
        gameRoleInfo.setGameRoleID(roleData.getRoleId());     // 玩家角色ID
        gameRoleInfo.setGameBalance(roleData.getUserMoney()); // 角色游戏币余额 必传
        gameRoleInfo.setVipLevel(roleData.getVipLevel()); // 角色VIP等级 必传
        gameRoleInfo.setGameUserLevel(roleData.getRoleLevel()); // 用户等级 必传
        gameRoleInfo.setPartyName(roleData.getPartyName()); // 玩家帮会 必传
        gameRoleInfo.setRoleCreateTime(roleData.getRoleCTime()); // 角色创建时间 必传
        gameRoleInfo.setPartyId(roleData.getPartyId()); // 帮派id
        gameRoleInfo.setGameRoleGender(roleData.getGender()); // 性别
        gameRoleInfo.setGameRolePower(roleData.getPower()); // 角色战力
        gameRoleInfo.setPartyRoleId(roleData.getPartyRoleId()); // 帮派角色id
        gameRoleInfo.setPartyRoleName(roleData.getPartyRoleName()); // 帮派角色职位 如：帮主
        gameRoleInfo.setProfessionId(roleData.getProfessionId());  // 职业ID
        gameRoleInfo.setProfession(roleData.getProfession()); // 职业名称
        // A fixed placeholder is sent, because no friend data is passed in.
        gameRoleInfo.setFriendlist("无"); // 角色的游戏好友
        return gameRoleInfo;
    }

    @Override
    public void logout2(Activity activity) {
        // The base logout runs first. The SDK's result then comes through the LogoutNotifier,
        // which reports success only.
        super.logout2(activity);
        User.getInstance().logout(activity);
    }

    @Override
    public void updateGameRoleData(Activity activity, KKKGameRoleData kkkGameRoleData) {
        User.getInstance().setGameRoleInfo(activity,
                buildGameRoleInfo(kkkGameRoleData), false);
    }

    @Override
    public void onRoleLevelUp(Activity activity, KKKGameRoleData kkkGameRoleData) {
        User.getInstance().setGameRoleInfo(activity, buildGameRoleInfo(kkkGameRoleData), false);
    }

    /**
     * ActivityLifeCycle
     */
    @Override
    public void onRestart(Activity activity) {
        super.onRestart(activity);
        // A restart is passed to the SDK as onStart, just as onStart2 does.
        Sdk.getInstance().onStart(activity);
    }

    @Override
    public void onStart2(Activity activity) {
        super.onStart2(activity);
        Sdk.getInstance().onStart(activity);
    }

    @Override
    public void onPause2(Activity activity) {
        super.onPause2(activity);
        Sdk.getInstance().onPause(activity);
    }

    @Override
    public void onResume2(Activity activity) {
        super.onResume2(activity);
        Sdk.getInstance().onResume(activity);
    }

    @Override
    public void onStop2(Activity activity) {
        super.onStop2(activity);
        Sdk.getInstance().onStop(activity);
    }

    @Override
    public void onDestroy2(Activity activity) {
        super.onDestroy2(activity);
        Sdk.getInstance().onDestroy(activity);
    }

    @Override
    public void onNewIntent2(Intent intent) {
        // Unlike the other lifecycle forwards, this one has no base-class call.
        Sdk.getInstance().onNewIntent(intent);
    }

    /**
     * ---------------------------------------- Private Region ----------------------------------------
     */
    private IFuseResponse callback;
    // 是否初始化成功
    private boolean initialized = false;

    /**
     * Holds a switched account until login2 reports it and sets this back to null. A later switch
     * before that overwrites it.
     */
    private UserInfo switchUserInfo;
}
