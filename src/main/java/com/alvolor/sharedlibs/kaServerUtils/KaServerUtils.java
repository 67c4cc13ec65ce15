/*
 * Hashing, URL-building and response-parsing helpers for a server API. Every hash is a lowercase
 * hex MD5 of concatenated strings. The map-based signers sort parameters by key, join the values
 * with no separator, and mix in a password value or a private key. getErrorCode maps a response
 * body to a KaPlatformErrorCode by substring search. All methods are static and share no state.
 */
package com.alvolor.sharedlibs.kaServerUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class KaServerUtils {

    public enum KaPlatformErrorCode{
        NoError,
        Unknown,
        InvalidInput,
        WrongHash,
        InvalidAppname,
        UserAlreadyExists,
        UserWrongPassword,
        SaveFileDoesNotExist,
        WrongPasswordForSaveFile,
        UserDoesNotExist,
        GiftAlreadyClaimed,
        GiftAlreadySent,

        ConnectionError
    }

    /**
     * Returns the 32-character lowercase hex MD5 of the string's bytes in the platform default
     * charset, or null if MD5 is unavailable; a null argument throws NullPointerException.
     */
    public static String md5(String s) {

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            StringBuffer hexString = new StringBuffer();
            // Masking gives 0..255 and OR-ing 0x100 forces three hex digits, so dropping the first
            // keeps a zero-padded pair: byte 0x0A becomes 0x10A, "10a", then "0a".
            for (int i=0; i<messageDigest.length; i++)
                hexString.append(Integer.toHexString(0xFF & messageDigest[i]|0x100).substring(1,3));
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
        }
        return null;
    }

    /**
     * Joins the elements in list order with no separator, so ["ab","c"] and ["a","bc"] give the
     * same hash.
     */
    public static String md5(ArrayList<String> arrayList){
        String md5Src = "";
        for(String str: arrayList){
            md5Src = md5Src+str;
        }
        return md5(md5Src);
    }

    /**
     * Hashes the bytes after decoding them with the platform default charset, so the digest
     * matches the raw bytes' MD5 only when they round-trip through that charset.
     */
    public static String md5(byte[] data){
        return md5(new String(data));
    }

    /**
     * The comparison is case-sensitive against md5's lowercase output, and a null hash throws
     * NullPointerException.
     */
    public static boolean compareMD5(String hash, String original){
        String newHash = md5(original);
        return hash.equals(newHash);
    }

    public static boolean compareMD5(String hash, byte[] data){
        String newHash = md5(data);
        return hash.equals(newHash);
    }

    /**
     * appPassword names a key in params, not the password itself. That key's value is hashed and
     * prefixed to all values in key order, its own value included. For example, {b=2, a=1, pw=x}
     * with "pw" gives md5(md5("x") + "12x"). A missing key passes null to md5, which throws
     * NullPointerException.
     */
    public static String generateHash(HashMap<String, String> params, String appPassword){
        Map<String, String> treeMap = new TreeMap<String, String>(params);

        Set<String> keys = treeMap.keySet();
        String sortedSrc = "";

        Iterator it = keys.iterator();

        while(it.hasNext()){
            String key = (String)it.next();
            String value = treeMap.get(key);

            sortedSrc += value;
        }

        String appPasswordMd5 = md5(treeMap.get(appPassword));
        return md5(appPasswordMd5+sortedSrc);
    }

    /**
     * appPassword again names a key whose value is hashed, but the rest is the whole JSON text
     * from toString rather than sorted values; a missing key makes get throw JSONException and the
     * method returns an empty string.
     */
    public static String generateHash(JSONObject jsonObj, String appPassword){
        try {
            String values = "";

            String appPasswordMd5 = md5(jsonObj.get(appPassword).toString());
            values = jsonObj.toString();
            return md5(appPasswordMd5+values);
        } catch (JSONException e) {
            return "";
        }

    }

    /**
     * Unlike generateHash, the key is appended as-is after the key-sorted values with no inner
     * hash: {b=2, a=1} with key "k" gives md5("12k").
     */
    public static String generateHashWithPrivateKey(HashMap<String, String> params, String privateKey){
        Map<String, String>treeMap = new TreeMap<String, String>(params);

        Set<String> keys = treeMap.keySet();
        String sortedSrc = "";

        Iterator it = keys.iterator();

        while(it.hasNext()){
            String key = (String)it.next();
            String value = treeMap.get(key);

            sortedSrc += value;
        }

        return md5(sortedSrc + privateKey);
    }

    public static String generateUrl(HashMap<String, String> params, String url){
        String urlParams = "?";
        Set<String> keys = params.keySet();
        Iterator it = keys.iterator();

        while(it.hasNext()){
            String key = (String)it.next();
            String value = params.get(key);

            if(!urlParams.equals("?")){
                urlParams += "&";
            }

            urlParams += key + "="+value;
        }

        return url+urlParams;
    }

    /**
     * Returns Unknown for a null or unmatched body; tests run in order and the first match wins.
     */
    public static KaPlatformErrorCode getErrorCode(String builtBody) {
        KaPlatformErrorCode errorCode = KaServerUtils.KaPlatformErrorCode.Unknown;

        if (builtBody == null) {
            return errorCode;
        }

        // Checked first, so a body containing both words anywhere maps to NoError even if it also
        // carries an Error:: tag.
        if (builtBody.contains("status") && builtBody.contains("ok")) {
            errorCode = KaServerUtils.KaPlatformErrorCode.NoError;
        }
        else if (builtBody.contains("Error::0000001")) {
            errorCode = KaServerUtils.KaPlatformErrorCode.Unknown;
        }
        else if (builtBody.contains("Error::0000002")) {
            errorCode = KaServerUtils.KaPlatformErrorCode.InvalidInput;
        }
        else if (builtBody.contains("Error::0000003")) {
            errorCode = KaServerUtils.KaPlatformErrorCode.WrongHash;
        }
        else if (builtBody.contains("Error::0000004")) {
            errorCode = KaServerUtils.KaPlatformErrorCode.InvalidAppname;
        }
        else if (builtBody.contains("Error::0000005")) {
            errorCode = KaServerUtils.KaPlatformErrorCode.UserAlreadyExists;
        }
        else if (builtBody.contains("Error::0000006")) {
            errorCode = KaServerUtils.KaPlatformErrorCode.UserWrongPassword;
        }
        else if (builtBody.contains("Error::0000011")) {
            errorCode = KaServerUtils.KaPlatformErrorCode.SaveFileDoesNotExist;
        }
        else if (builtBody.contains("Error::0000012")) {
            errorCode = KaServerUtils.KaPlatformErrorCode.WrongHash;
        }
        else if (builtBody.contains("Error::0000013")) {
            errorCode = KaServerUtils.KaPlatformErrorCode.UserDoesNotExist;
        }
        else if (builtBody.contains("Error::0000101")){
            errorCode = KaServerUtils.KaPlatformErrorCode.GiftAlreadyClaimed;
        }
        else if (builtBody.contains("Error::0000102")) {
            errorCode = KaPlatformErrorCode.GiftAlreadySent;
        }
        return errorCode;
    }
}
