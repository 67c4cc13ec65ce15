/*
 * Callbacks for a payment adapter: pay status codes, order and consume info, prices, subscription
 * state and info, and report events.
 */
package com.ixvotec.base;

public interface IPayCallback {
    void onPayCallback(int i);
    void onSendOrderInfo(String str, String str2);
    void onSendConsumeInfo(String str, String str2);
    void onGetPriceCallback(String str);
    void isSubscribeState(int i, String  msg);
    void onReportPurchase(String str);
    void onVerificTransaction();
    void onSubscribePayCallback(String orderId, String packageName, String msg);
    void onGetSubscribeInfoCallback(String str);
    void onSendReportInfoc(int source, int type);
}
