package com.ixvotec.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens other apps at a given place.
 */
public class AppJumpHelper {
    private static final String SPOTIFY_PKG_NAME = "com.spotify.music";

    /**
     * Opens the song in Spotify when it is installed, else in whatever handles the link.
     */
    public static void gotoSpotify(Context context, String songUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(songUri));
        if (Commons.isHasPackage(SPOTIFY_PKG_NAME)) {
            intent.setPackage(SPOTIFY_PKG_NAME);
        }
        Commons.startActivity(context, intent);
    }
}
