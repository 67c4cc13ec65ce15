package com.ixvotec.share;

/**
 * What one share sends: the text, an optional picture file and an optional link, plus the share
 * type (ShareCommons.TYPE_*) and scene (ShareCommons.SCENE_*) it belongs to.
 */
public class ShareContent {
    private int mShareType;
    private int mScene;
    private String mDesc;
    private String mImgPath;
    private String mTargetUrl;

    public void setShareTypeAndScene(int shareType, int scene) {
        mShareType = shareType;
        mScene = scene;
    }

    public int getShareType() {
        return mShareType;
    }

    public void setScene(int scene) {
        mScene = scene;
    }

    public String getDesc() {
        return mDesc;
    }

    public void setDesc(String desc) {
        mDesc = desc;
    }

    public String getImgPath() {
        return mImgPath;
    }

    public void setImgPath(String imgPath) {
        mImgPath = imgPath;
    }

    /**
     * The link appended to the text; null when the share has none.
     */
    public String getTargetUrl() {
        return mTargetUrl;
    }
}
