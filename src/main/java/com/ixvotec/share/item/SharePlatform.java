/*
 * Base class for share targets. It holds the Context and an optional EPlatform and declares
 * shareContent. It implements IActivityResult so subclasses receive activity results. Subclasses
 * use it to post share results to native code on the GL thread and to close the share activity
 * that hosts them.
 */
package com.ixvotec.share.item;

import android.app.Activity;
import android.content.Context;

import com.ixvotec.share.EPlatform;
import com.ixvotec.share.IActivityResult;
import com.ixvotec.share.ShareContent;
import com.ixvotec.tile2.ui.ShareActivity;
import com.ixvotec.tile2.ui.SongMixShareActivity;
import com.ixvotec.util.NativeUtil;

public abstract class SharePlatform implements IActivityResult {
    protected EPlatform platform;
    protected Context mContext;

    public SharePlatform(Context context, EPlatform platform) {
        this.platform = platform;
        mContext = context;
    }

    /**
     * platform is null when built with the one-argument constructor, so this call needs the
     * two-argument one.
     */
    public String getDestAppPkgName() {
        return platform.getPkgName();
    }

    public SharePlatform(Context context) {
        mContext = context;
    }

    public abstract void shareContent(ShareContent shareContent);

    /**
     * 在GL线程通知native层分享结果
     */
    protected void shareResultNotifyJNI(final int shareType, final int result) {
        NativeUtil.shareCallbackOnGLThread(shareType, result);
    }

    /**
     * Empty hook; subclasses may override it.
     */
    protected void logEvent(String eventName) {

    }

    /**
     * Casts mContext to Activity, so a non-Activity context throws here.
     */
    protected void finish(){
        Activity activity = (Activity) mContext;
        if(activity instanceof ShareActivity || activity instanceof SongMixShareActivity){
            ((Activity) mContext).finish();
        }
    }
}
