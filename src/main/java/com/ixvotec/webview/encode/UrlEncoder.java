package com.ixvotec.webview.encode;

import android.app.Activity;
import android.net.Uri;

import com.alvolor.sharedlibs.kaServerUtils.KaServerUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Signs an activity page's URL: the MD5 (lower-case hex) of its query parameters sorted by name
 * and joined as "a=1&b=2", followed by the app's package name.
 */
public class UrlEncoder {

    private UrlEncoder() {
    }

    public static String getSign(Activity activity, String url) {
        Uri uri = Uri.parse(url == null ? "" : url);
        List<String> names = new ArrayList<String>(uri.getQueryParameterNames());
        Collections.sort(names);
        StringBuilder text = new StringBuilder();
        for (String name : names) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(name).append('=').append(uri.getQueryParameter(name));
        }
        text.append(activity.getPackageName());
        return KaServerUtils.md5(text.toString());
    }
}
