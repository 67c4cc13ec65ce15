package com.ixvotec.tiles2;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.chino.znmod4";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "gpArm64";
  public static final int VERSION_CODE = 148;
  public static final String VERSION_NAME = "1.4.27";
}
