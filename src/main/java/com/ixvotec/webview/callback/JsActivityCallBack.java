package com.ixvotec.webview.callback;

/**
 * What WebJsInterface asks of the activity that shows the page. The String arguments are names of
 * JavaScript functions on the page to call back.
 */
public interface JsActivityCallBack {
    void pressBackCallback(String callback);

    void loginCallBack(String callback);

    void closeWebView(int reason);

    void showWebView();

    void shareCallBack(String callback);

    void getUnlockStateCallback(String callback);

    void unlockCallback(String callback);

    /**
     * Calls the page's function with data as its one string argument, or with none when data is
     * null.
     */
    void callback(String callback, String data);
}
