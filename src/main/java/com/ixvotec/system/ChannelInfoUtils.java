/*
 * Resolves the channel id and child channel id, and caches them in shared preferences. Each getter
 * checks its preference key first. It then reads the first line of an assets file and falls back
 * to a default, writing the result back so later calls use the cache. Two report flags are also
 * stored there. Every public method is static synchronized, so all share one class lock.
 */
package com.ixvotec.system;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.text.TextUtils;

import com.chino.znmod4.R;
import com.ixvotec.util.SharePreferenceHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ChannelInfoUtils {
	
	private ChannelInfoUtils() {
	};

    /**
     * 获取渠道号：依次从本地缓存、assets文件、资源中读取
     */
    public static synchronized String getChannelId(Context context) {
        // An empty cached value means the id has not been resolved yet.
        String channelId = SharePreferenceHelper.getString("key_channel_id", "");
        if (TextUtils.isEmpty(channelId)) {
            channelId = readAssetsFileLineString(context, "cn");
            if (TextUtils.isEmpty(channelId)) {
                Resources resource = context.getResources();
                if (resource != null) {
                    // The string resource is the fallback; "gp" is used only when getResources
                    // returns null.
                    channelId = resource.getString(R.string.channel_id);
                } else {
                    channelId = "gp";
                }
            }
            // The resolved value is cached whatever its source, so a changed "cn" asset is not
            // read again until the preference is cleared.
            setChannelId(channelId);
        }
        return channelId;
    }

    public static synchronized void setChannelId(String cnId) {
        SharePreferenceHelper.setString("key_channel_id", cnId);
    }

    public static synchronized void setNeedReport(boolean needReport) {
        SharePreferenceHelper.setBoolean("key_n_r_channel", needReport);
    }

    /**
     * Defaults to false when the flag was never set.
     */
    public static synchronized boolean needReport() {
        return SharePreferenceHelper.getBoolean("key_n_r_channel", false);
    }

	public static synchronized void setHasReportChannel(boolean flag) {
		SharePreferenceHelper.setBoolean("k_h_r_channel", flag);
	}

	public static synchronized boolean hasReportChannel() {
		return SharePreferenceHelper.getBoolean("k_h_r_channel", false);
	}
	
	public static synchronized String getChildChannelId(Context context) {
        String channelId = SharePreferenceHelper.getString("key_app_child_channel_id", "");
        if (TextUtils.isEmpty(channelId)) {
            channelId = readAssetsFileLineString(context, "cn2");
            if (TextUtils.isEmpty(channelId)) {
                // "0" is the default when the "cn2" asset is missing or empty.
                channelId = "0";
            }
            setChildChannelId(channelId);
        }
        return channelId;
    }


    public static synchronized void setChildChannelId(String childId) {
        SharePreferenceHelper.setString("key_app_child_channel_id", childId);
    }


    /**
     * 读取assets目录下指定文件名字的第一行内容
     */
    private static String readAssetsFileLineString(Context context, String fileName) {
        // Returns the trimmed first line, or null when the asset is missing or any exception
        // occurs. The reader is closed in finally, even when readLine fails.
        String str = null;
        try {
            AssetManager assetManager = context.getAssets();
            if (assetManager == null) {
                return null;
            }
            InputStream inputStream = assetManager.open(fileName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            try {
                str = reader.readLine();
                if (!TextUtils.isEmpty(str)) {
                    str = str.trim();
                }
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            str = null;
        }
        return str;
    }
}
