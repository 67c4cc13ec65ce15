/*
 * Contract for a Play Games sign-in helper tied to an activity's start, stop and result callbacks.
 * The nested listener reports failure with an error code or success with an auth code.
 */
package com.ixvotec.playGames;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

public interface GetGpUserInfoInterface {

    public interface GameHelperListener {
        public void onSignInFailed(String errorCode);

        public void onSignInSucceeded(String authCode);
    }

    public void onStart(final FragmentActivity activity);

    public void onStop();

    public void getUserInfo();

    public void onActivityResult(final int requestCode, final int responseCode, final Intent intent);
}
