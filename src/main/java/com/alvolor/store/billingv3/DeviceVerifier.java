package com.alvolor.store.billingv3;

import android.util.Base64;

import com.android.billingclient.api.Purchase;
import com.alvolor.sharedlibs.cloudtest.KaServerError;
import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.store.billingv3.interfaces.Verifier;
import com.alvolor.store.billingv3.interfaces.VerifyListener;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import org.json.JSONObject;

/**
 * The on-device check of a purchase: the store's signature over the purchase JSON must verify
 * (SHA1withRSA) with the app's base64 X.509 RSA public key. Success hands on the purchase JSON;
 * any failure, a missing or malformed signature included, is reported as a fake purchase (310003).
 */
public class DeviceVerifier implements Verifier {
    private static final String TAG = "DeviceVerifier";

    private final String mBase64PublicKey;

    public DeviceVerifier(String base64PublicKey) {
        mBase64PublicKey = base64PublicKey;
    }

    @Override
    public void verify(Purchase purchase, VerifyListener listener) {
        JSONObject purchaseJson = null;
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(mBase64PublicKey, Base64.DEFAULT)));
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(key);
            signature.update(purchase.getOriginalJson().getBytes(StandardCharsets.UTF_8));
            if (signature.verify(Base64.decode(purchase.getSignature(), Base64.DEFAULT))) {
                purchaseJson = new JSONObject(purchase.getOriginalJson());
            }
        } catch (Exception e) {
            Log.e(TAG, "signature check failed", e);
        }

        if (purchaseJson != null) {
            listener.onVerificationSuccess(purchase, purchaseJson);
        } else {
            listener.onVerificationFailed(purchase, new KaServerError(KaServerError.KAGoogleVerificationFake, "purchase signature not valid"));
        }
    }
}
