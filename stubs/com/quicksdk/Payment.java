package com.quicksdk;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

/**
 * Stand-in for the QuickSDK channel SDK's payment: no money moves here, so every order answers
 * unpaid (onFailed) unless a test's own call has set it to pay.
 */
public class Payment {
    private static final Payment INSTANCE = new Payment();
    private boolean paid;
    private int orderCount;

    public static Payment getInstance() {
        return INSTANCE;
    }

    public void setPayResultForTest(boolean paid) {
        this.paid = paid;
    }

    public void pay(Activity activity, OrderInfo orderInfo, GameRoleInfo roleInfo) {
        boolean succeed = paid;
        String sdkOrderId = "qk" + (++orderCount);
        Sdk.post(() -> {
            if (QuickSDK.getInstance().payNotifier == null) {
                return;
            }
            if (succeed) {
                QuickSDK.getInstance().payNotifier.onSuccess(sdkOrderId, orderInfo.getCpOrderID(), orderInfo.getExtrasParams());
            } else {
                QuickSDK.getInstance().payNotifier.onFailed(orderInfo.getCpOrderID(), "unpaid", "");
            }
        });
    }
}
