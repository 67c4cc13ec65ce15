/*
 * Maps the AbsPayAdapter payment entry points onto the PayUtil and SubsPayUtil singletons. Only
 * the lifecycle methods do any work: init hands the context to PayUtil, Init starts PayUtil's
 * in-app setup, onDestory tears down both helpers, and handleResult forwards activity results. The
 * query, purchase, subscription, price, consume and callback methods have empty bodies and return
 * without acting.
 */
package com.ixvotec.pay;

import android.content.Context;
import android.content.Intent;

import com.ixvotec.base.AbsPayAdapter;
import com.ixvotec.base.IPayCallback;
import com.google.pay.PayUtil;
import com.google.pay.SubsPayUtil;

/**
 * 这里作为入口，来指定和管理真正的付费
 */
public class PayAdapter extends AbsPayAdapter {
    @Override
    public void asyncQueryOrders() {

    }

    @Override
    public void asyncPurchase(final String productId) {
    }

    @Override
    public void asyncScreenPageSubsPay(String productId, String devPayload, String subReward, String cpOrdId) {
    }

    @Override
    public void getSubscribeState(String subReward) {
    }

    @Override
    public void getSubscribeInfo(String productId) {
    }

    @Override
    public void consumeOrder(String orderId) {
    }

    @Override
    public void init(final Context context) {
        PayUtil.getInstance().init(context);
    }

    @Override
    public void Init() {
        // Separate from init(Context): it takes no context and only starts PayUtil's in-app setup.
        PayUtil.getInstance().initInApp();
    }

    @Override
    public void onDestory() {
        // The subscription helper is torn down before the main PayUtil instance.
        SubsPayUtil.getInstance().destroy();
        PayUtil.getInstance().onDestroy();
    }

    @Override
    public boolean handleResult(int requestCode, int resultCode, Intent data) {
        // Passes the activity result straight to PayUtil and returns its boolean answer unchanged.
        return PayUtil.getInstance().handResult(requestCode, resultCode, data);
    }

    @Override
    public void setPayCallback(IPayCallback cb) {
    }

    @Override
    public void asyncGetPrice(final String productId) {
    }

    @Override
    public void asyncSubscribePurchase(String productId, String subReward, String strategyId,
                                       String maxLimit, String refCode) {
    }
}
