/*
 * Checks the request hashes and the error mapping the server helpers give: values are joined in
 * key order, then either the MD5 of the password value goes in front or the private key goes
 * behind, and server answers map to error codes.
 */
package com.alvolor.sharedlibs.kaServerUtils;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.junit.Test;

public class KaServerUtilsTest {

    @Test
    public void requestHashJoinsValuesInKeyOrderBehindTheHashedPassword() {
        HashMap<String, String> params = new HashMap<>();
        params.put("b", "2");
        params.put("pw", "x");
        params.put("a", "1");

        // Keys sort to a, b, pw, so the values join as "12x"; the value under "pw" is hashed and
        // put before them.
        assertEquals(KaServerUtils.md5(KaServerUtils.md5("x") + "12x"), KaServerUtils.generateHash(params, "pw"));
        assertEquals(KaServerUtils.md5("12xk"), KaServerUtils.generateHashWithPrivateKey(params, "k"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", KaServerUtils.md5("abc"));
    }

    @Test
    public void serverAnswersMapToErrorCodes() {
        assertEquals(KaServerUtils.KaPlatformErrorCode.NoError, KaServerUtils.getErrorCode("{\"status\":\"ok\"}"));
        assertEquals(KaServerUtils.KaPlatformErrorCode.WrongHash, KaServerUtils.getErrorCode("Error::0000012"));
        assertEquals(KaServerUtils.KaPlatformErrorCode.Unknown, KaServerUtils.getErrorCode(null));
        assertEquals(KaServerUtils.KaPlatformErrorCode.Unknown, KaServerUtils.getErrorCode("<html>"));
    }
}
