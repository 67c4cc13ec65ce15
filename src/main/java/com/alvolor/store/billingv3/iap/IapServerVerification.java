/*
 * Sends a Google Play purchase to a verification server and reports the server's verdict through a
 * VerifyListener. The constructor stores the app name, package name, billing key and private key.
 * verify passes them with the purchase to serverVerify, which builds the request fields, adds a
 * hash made with the private key and posts them. An asynchronous callback then turns an "error"
 * object, a "result" object or an empty body into a failure or success call on the listener.
 */
package com.alvolor.store.billingv3.iap;

import com.android.billingclient.api.Purchase;
import com.alvolor.sharedlibs.cloudtest.KaServerError;
import com.alvolor.sharedlibs.kaServerUtils.KaServerUtils;
import com.alvolor.sharedlibs.oldNetworking.KaHttpRequestLoopJ;
import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.store.billingv3.interfaces.VerifyListener;

import java.util.HashMap;

import org.json.JSONObject;

public class IapServerVerification
{
    private String mAppName;
    private String mPackageName;
    private String mBillingKey;
    private String mPrivateKey;

    /**
     * Default endpoint. When SERVER_PROPERTY is set, only the path part of this value is used.
     */
    final public static String link = "https://api.verify-server.example/platform2/verifyGoogleStoreReceipt.php";
    /** Scheme and host (e.g. http://127.0.0.1:8080) that replace the placeholder's; unset, the link stays. */
    public static final String SERVER_PROPERTY = "com.alvolor.store.verifyServer";

    public IapServerVerification(String appName, String packageName, String billingKey, String privateKey)
    {
        mAppName = appName;
        mPackageName = packageName;
        mBillingKey = billingKey;
        mPrivateKey = privateKey;
    }

    public void verify(final Purchase purchase, VerifyListener listener)
    {
        // The stored billing key is sent under the "signedData" field name.
        serverVerify(mAppName, mPackageName, mBillingKey, mPrivateKey, purchase, listener);
    }

    private void serverVerify (String appName, String packageName, String signedData, String privateKey, final Purchase purchase, final VerifyListener listener)
    {
        HashMap<String, String> params = new HashMap<>();
        String publicKey = "YOUR_PUBLIC_KEY";
        params.put("appName", appName);
        params.put("packageName", packageName);
        params.put("publicKey", publicKey);
        // Only the first product ID is sent. A purchase with an empty product list throws here,
        // before any request is made.
        params.put("productId", purchase.getProducts().get(0));
        params.put("token", purchase.getPurchaseToken());
        params.put("signedData", signedData);
        params.put("signature", purchase.getSignature());

        // The hash covers the seven fields above and is computed before "hash" itself is added, so
        // it never covers itself. Any field put into params after this line is sent unsigned.
        String hash = KaServerUtils.generateHashWithPrivateKey(params, privateKey);
        params.put("hash", hash);

        String server = System.getProperty(SERVER_PROPERTY);
        String url = server == null ? link : server + link.substring(link.indexOf('/', "https://".length()));
        KaHttpRequestLoopJ.post(url, false, params, new KaHttpRequestLoopJ.KaHttpRequestByteResponseHandler()
        {
            @Override
            public void onHttpRequestComplete(final boolean success, final int statusCode, final byte[] responseByte, final Object userData)
            {
                try
                {
                    // A missing body is reported with code 0 no matter what the HTTP status was.
                    // The status code only reaches the log.
                    if (responseByte == null) {
                        Log.e("ServerVerification", statusCode +" response null");
                        listener.onVerificationFailed(purchase, new KaServerError(0, "no server response"));
                        return;
                    }
                    String responseText = new String(responseByte, "UTF-8");
                    JSONObject errorCheckerJson = new JSONObject(responseText);
                    // "error" is checked first, so a body that carries both "error" and "result"
                    // counts as a failure.
                    if (errorCheckerJson.has("error")) {
                        JSONObject errorJson = errorCheckerJson.getJSONObject("error");
                        Log.e("IapTest", "server error : " + errorJson.toString());
                        KaServerError kaServerError = new KaServerError(errorJson);
                        listener.onVerificationFailed(purchase, kaServerError);
                    }
                    else if (errorCheckerJson.has("result")) {
                        JSONObject result = errorCheckerJson.getJSONObject("result");
                        listener.onVerificationSuccess(purchase, result);
                    } else {
                        Log.e("IapTest", "server verify no result");
                        listener.onVerificationFailed(purchase, new KaServerError(0, "no json key result"));
                    }
                }
                catch (Exception e)
                {
                    // Bad UTF-8 or unparseable JSON ends up here and is only logged. No listener
                    // method is called in that case.
                    Log.e("ServerVerification", "error post", e);
                }
            }
        });

    }
}
