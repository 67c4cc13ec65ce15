package com.ixvotec.share;

/**
 * A target app that a SharePlatform shares into directly, known by its package name. No platform
 * is listed: every share goes through the system chooser (DefaultPlatform), which takes none.
 */
public enum EPlatform {
    ;

    private final String mPkgName;

    EPlatform(String pkgName) {
        mPkgName = pkgName;
    }

    public String getPkgName() {
        return mPkgName;
    }
}
