/*
 * Sends a subscription purchase to a verification server and reports the outcome to a
 * SubscriptionVerificationListener. It follows the same flow as the in-app purchase verifier:
 * stored credentials, hashed request fields, an asynchronous post, and a callback that maps
 * "error", "result" or an empty body to a listener call. It differs in sending the product under
 * "subscriptionId", posting to its own fixed link with no system-property override, and passing
 * true as the post's second argument.
 */
package com.alvolor.store.billingv3.subscription;

import com.android.billingclient.api.Purchase;
import com.alvolor.sharedlibs.cloudtest.KaServerError;
import com.alvolor.sharedlibs.kaServerUtils.KaServerUtils;
import com.alvolor.sharedlibs.oldNetworking.KaHttpRequestLoopJ;
import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.store.billingv3.interfaces.SubscriptionVerificationListener;

import java.util.HashMap;

import org.json.JSONObject;

public class SubscriptionServerVerification
{
    /**
     * Protected, so subclasses can read the stored credentials. They are set once in the
     * constructor.
     */
    protected String mAppName;
    protected String mPackageName;
    protected String mBilingKey;
    protected String mPrivateKey;

    final public static String link = "NDY1N0YyMzEwMzEwRDgzNzc2QUFBREVGRUExMEZCQUQyRkVBNUUyMzA3QTRFQUNFMjk0NThFMEY5\n" +
            "NjI5ODM3NTEyRUY1NkFBQ0MxQTlEREIyNTVENzJCNUE1MEE3QUEwNTkzNzNBMDdDOTdGQzAzOTQx\n" +
            "OUExQjBEOUUwMUEzM0Y0OTBGQUVEMDgxRUQ4NzZGRDM4OTI4RjZBOTE3RTdFNTI4MjVGQjdFQ0ZE\n" +
            "OTExNThERTRBQ0FCMkU2QkE1QUEy\n";
    public SubscriptionServerVerification(String appName, String packageName, String billingKey, String privateKey)
    {
        this.mAppName = appName;
        this.mPackageName = packageName;
        this.mBilingKey = billingKey;
        this.mPrivateKey = privateKey;
    }

    public void verify(final Purchase purchase, final SubscriptionVerificationListener listener)
    {
        // The stored billing key is sent under the "signedData" field name.
        serverVerify(mAppName, mPackageName, mBilingKey, mPrivateKey, purchase, listener);
    }

    private void serverVerify (String appName, String packageName, String signedData, String privateKey, final Purchase purchase, final SubscriptionVerificationListener listener)
    {
        HashMap<String, String> params = new HashMap<>();
        String publicKey = "YOUR_PUBLIC_KEY";
        params.put("appName", appName);
        params.put("packageName", packageName);
        params.put("publicKey", publicKey);
        // Only the first product ID is sent. An empty product list throws here, before any request
        // is made.
        params.put("subscriptionId", purchase.getProducts().get(0));
        params.put("token", purchase.getPurchaseToken());
        params.put("signedData", signedData);
        params.put("signature", purchase.getSignature());

        // The hash covers the seven fields above and is computed before "hash" is added. A field
        // added after this line is not covered.
        String hash = KaServerUtils.generateHashWithPrivateKey(params, privateKey);
        params.put("hash", hash);

        // The link constant is passed to the post as it stands, with no replacement of the host.
        KaHttpRequestLoopJ.post(link, true, params, new KaHttpRequestLoopJ.KaHttpRequestByteResponseHandler()
        {
            @Override
            public void onHttpRequestComplete(final boolean success, final int statusCode, final byte[] responseByte, final Object userData)
            {
                try
                {
                    // A missing body is reported with code 0. The HTTP status only reaches the
                    // log.
                    if (responseByte == null) {
                        Log.e("ServerVerification", statusCode +" response null");
                        listener.onSubscriptionVerificationFailed(purchase, new KaServerError(0, "no server response"));
                        return;
                    }
                    String responseText = new String(responseByte, "UTF-8");
                    JSONObject errorCheckerJson = new JSONObject(responseText);
                    // "error" takes precedence, so a body with both "error" and "result" counts as
                    // a failure.
                    if (errorCheckerJson.has("error")) {
                        JSONObject errorJson = errorCheckerJson.getJSONObject("error");
                        KaServerError kaServerError = new KaServerError(errorJson);
                        listener.onSubscriptionVerificationFailed(purchase, kaServerError);
                    }
                    else if (errorCheckerJson.has("result")) {
                        JSONObject result = errorCheckerJson.getJSONObject("result");
                        listener.onSubscriptionVerificationSuccess(purchase, result);
                    } else {
                        listener.onSubscriptionVerificationFailed(purchase, new KaServerError(0, "no json key result"));
                    }
                }
                catch (Exception e)
                {
                    // Decoding or JSON parse failures are logged and printed here only. The
                    // listener receives no call for them.
                    Log.e("ServerVerification", "error post", e);
                    e.printStackTrace();
                }
            }
        });

    }
}
