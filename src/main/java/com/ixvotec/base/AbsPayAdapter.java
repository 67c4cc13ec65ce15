/*
 * Abstract base for a payment adapter. Subclasses must supply init, price lookup, purchase,
 * activity-result handling, callback registration and onDestory. The subscription, order-query and
 * consume methods do nothing unless overridden. The abstract setPayCallback takes an IPayCallback.
 */
package com.ixvotec.base;

import android.content.Context;
import android.content.Intent;

public abstract class AbsPayAdapter {


    /**
     * Starts at 3 until setPriceRowCount changes it; it is public, so subclasses read it directly.
     */
    public int mPriceRowCount = 3;

    /**
     * Empty until setSocialId is called; setSocialId stores whatever it is given, including null.
     */
    public String socialId = "";

    public static final String sPublicSig = "9b7acbd2re5207224435";

    /**
     * 设置价格行数
     */
    public void setPriceRowCount(int value) {
        mPriceRowCount = value;
    }

    public void setSocialId(String id) {
        socialId = id;
    }

    public abstract void init(Context context);
    /**
     * A no-argument no-op, separate from the abstract init(Context), which subclasses must
     * implement.
     */
    public void Init() {}
    public abstract void asyncGetPrice(String json);

    public abstract void asyncPurchase(String json);

    public void asyncSubscribePurchase(String user, String product, String base_plan_id, String offer_id, String offer_token) {
    }

    public void asyncScreenPageSubsPay(String user,String product,String base_plan_id,String offer_token){
    }

    public void getSubscribeInfo(String user) {
    }
    public void getSubscribeState(String product) {
    }

    public void asyncQueryOrders() {
    }

    public void consumeOrder(String payload) {
    }

    public abstract boolean handleResult(int requestCode, int resultCode, Intent data);

    public abstract void setPayCallback(IPayCallback iPayCallback);

    public abstract void onDestory();
}
