/*
 * Holds an error code and message, either parsed from a server error JSON object or given
 * directly, and names the known codes as int constants. Callers compare getErrorCode() against
 * these constants to choose how to handle the error. Nothing here maps codes to messages; the
 * message is only what the server or the caller supplied.
 */
package com.alvolor.sharedlibs.cloudtest;

import com.alvolor.sharedlibs.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class KaServerError {

    public final static int NoInternetError = 0;
    public final static int UnknownError = 1;
    public final static int UserCancelledError = 2;
    public final static int JsonParsingError = 4;

    //KW custom codes
    public final static int KAAuthenticationInvalidAppName = 500001;
    public final static int KAAuthenticationInvalidFbId = 500002;
    public final static int KAAuthenticationInvalidGCIdError = 500018;
    public final static int KAAuthenticationInvalidGCCertError = 500014;
    public final static int KAAuthenticationInvalidGCPublicKeyError = 500015;
    public final static int KAAuthenticationInvalidGCSignatureError = 500016;
    public final static int KAAuthenticationBrokenAccountError = 500022;
    public final static int KAAuthenticationInvalidUdidError = 500024;
    public final static int KAAuthenticationFacebookAuthAlreadyExist = 500025;
    public final static int KAAuthenticationFacebookLinkFailedAuthAlreadyExistNew = 500044;

    public final static int KAAuthenticationGoogleInvalidId = 500030;
    public final static int KAAuthenticationGoogleAuthIdMismatch = 500031;
    public final static int KAAuthenticationGoogleInvalidAuth = 500032;
    public final static int KAAuthenticationGoogleInvalidToken = 500033;
    public final static int KAAuthenticationGoogleLinkFailedAuthAlreadyExist = 500034;
    public final static int KAAuthenticationGoogleLinkFailedAuthAlreadyExistNew = 500043;

    public final static int KAUserIdExpiredAuthToken = 500008;
    public final static int KAInvalidAuthToken = 500011;

    public final static int KAAuthTokenExpired = 500009;
    public final static int KAAuthenticationGCIdAlreadyExistsError = 500017;
    public final static int KAAuthenticationGoogleIdAlreadyExits = 500029;

    public final static int KAGoogleVerificationFake = 310003;

    public final static int GoogleNotLoggedIn = 10001;
    public final static int InvalidUserError = 10002;
    public final static int FacebookNotLoggedIn = 10003;

    public final static int GCRepeatCallError = 3;



    private int mErrorCode;
    private String mErrorMessage;

    /**
     * The message is read only when a code is present, so an object with no "code" key leaves the
     * code at 0, equal to NoInternetError, and the message null.
     */
    public KaServerError(JSONObject errorObject){
        try{
            if(errorObject.has("code")){
                mErrorCode = errorObject.getInt("code");

                if(errorObject.has("message")){
                    mErrorMessage = errorObject.getString("message");
                }
            }
        } catch (JSONException e){
            // A code that cannot be read as an int, such as "abc", throws and is only logged, so
            // the instance keeps code 0 and a null message instead of failing construction.
            Log.e("KaServerError", "Error : "+e.getMessage()+"\n" + errorObject.toString());
        }
    }

    /**
     * Stores both values as given, with no check that the code is one of the constants above.
     */
    public KaServerError(int code, String message){
        mErrorCode = code;
        mErrorMessage = message;
    }

    public int getErrorCode(){
        return mErrorCode;
    }

    public String getErrorMessage(){
        return mErrorMessage;
    }
}
