/*
 * Builds a system share intent from a ShareContent and launches it through the Android chooser.
 * The text combines the description and target URL, and an image file is attached when one exists.
 * shareContent must run first: it launches the chooser with SYSTEM_SHARE_REQUEST and records the
 * launch time in mStartShareTime. onActivityResult reads that time to report success or cancel to
 * native code, then unregisters from ShareHelper and closes the host activity. mContext must be an
 * Activity, since the launch casts it.
 */
package com.ixvotec.share.item;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.ixvotec.share.ShareCommons;
import com.ixvotec.share.ShareContent;
import com.ixvotec.share.ShareHelper;
import com.ixvotec.util.Commons;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.webview.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 默认分享类型
 */
public class DefaultPlatform extends SharePlatform {
    /**
     * Request code for the chooser launch; onActivityResult ignores any other code.
     */
    public static final int SYSTEM_SHARE_REQUEST = 1001;
    /**
     * Milliseconds between the chooser launch and the activity result.
     */
    public static final int VALID_SYSTEM_SHARE_INTERVAL = 4000;
    /**
     * Set right after the chooser starts and read in onActivityResult to measure how long the user
     * was away.
     */
    private long mStartShareTime;
    private ShareContent mShareContent;
    public DefaultPlatform(Context context) {
        super(context);
    }

    /**
     * Text result examples: desc "Hi" with URL "u" gives "Hi" + separator + "->" + "u"; URL only
     * gives "u"; desc only gives "Hi"; neither gives an empty string.
     */
    @Override
    public void shareContent(ShareContent shareContent) {
        mShareContent = shareContent;
        Intent intent = new Intent(Intent.ACTION_SEND);

        StringBuilder buf = new StringBuilder();
        if (!TextUtils.isEmpty(shareContent.getDesc())) {
            buf.append(shareContent.getDesc());
        }
        if (shareContent.getTargetUrl() != null) {
            // The separator and arrow are added only when a description precedes the URL. A
            // non-null empty URL with a description still adds them.
            if (buf.length() > 0) {
                buf.append("#pianotiles2");
                buf.append("->");
            }
            buf.append(shareContent.getTargetUrl());
        }
        String content = buf.toString();

        // The same text goes under all three keys.
        intent.putExtra(Intent.EXTRA_TEXT, content);
        intent.putExtra("sms_body", content);
        intent.putExtra("Kdescription", content);
        // The type stays text/plain unless an existing image file is attached below.
        intent.setType("text/plain");

        String imgPath = shareContent.getImgPath();
        if (!TextUtils.isEmpty(imgPath)) {
            //7.0以下版本或非data目录下的图片，先把图片从share目录复制出来
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N || !imgPath.contains("data")){
                String dstPath = imgPath.replace("share/", "");
                FileUtil.copyFile(imgPath,dstPath);
                Commons.runCommand("chmod 777 " + dstPath);
                imgPath = dstPath;
            }
            File file = new File(imgPath);
            // A missing or non-regular file leaves the share text-only.
            if (file.exists() && file.isFile()) {
                intent.setType("image/*");
                Uri uri = null;
                //适配7.0 及以上版本，使用ContentProvider内容提供者共享私有数据
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && imgPath.contains("data")){
                    uri = FileProvider.getUriForFile(this.mContext, this.mContext.getPackageName() + ".provider", file);
                }else {
                    // A plain file Uri is used for older versions and for non-"data" paths.
                    uri = Uri.fromFile(file);
                }
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            }
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String shareTitle = NativeUtil.getLanguageTextByKey("share_title");
        // The chooser title comes from NativeUtil's localized text for the key "share_title".
        intent = Intent.createChooser(intent, shareTitle);
        Commons.startActivityForResult((Activity) mContext, intent, SYSTEM_SHARE_REQUEST);
        // Taken after the launch call, so the interval is measured from when the chooser was
        // started.
        mStartShareTime = System.currentTimeMillis();
    }

    /**
     * Inserts the image into MediaStore with a fixed title and description and returns the
     * resulting URL string. It returns "" when the file cannot be found.
     */
    private static String insertImageToSystem(Context context, String imagePath) {
        String url = "";
        try {
            url = MediaStore.Images.Media.insertImage(context.getContentResolver(), imagePath, "share picture", "share");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return url;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only SYSTEM_SHARE_REQUEST is handled. The chooser's result code says nothing about the
        // share, so a return after VALID_SYSTEM_SHARE_INTERVAL counts as shared and a quicker one
        // as cancelled; the game hears it, and the platform unregisters and finishes either way.
        switch (requestCode) {
            case SYSTEM_SHARE_REQUEST: {
                Log.e("MMM", "DefaultPlatform onActivityResult result code is "+resultCode+",data=null is "+(data == null));
                // For example, a result 5000 ms after launch reports RESULT_SUCCESS, while one
                // after 1500 ms reports RESULT_CANCEL.
                shareResultNotifyJNI(ShareCommons.TYPE_SYSTEM_SHARE,
                        System.currentTimeMillis() - mStartShareTime >= VALID_SYSTEM_SHARE_INTERVAL
                                ? ShareCommons.RESULT_SUCCESS : ShareCommons.RESULT_CANCEL);
                ShareHelper.getInstance().unRegisterActivityResult(this);
                // This closes the host only when it is a ShareActivity or SongMixShareActivity.
                finish();
                break;
            }
        }
    }
}
