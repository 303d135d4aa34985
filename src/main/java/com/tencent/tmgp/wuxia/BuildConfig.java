package com.tencent.tmgp.wuxia;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.tencent.tmgp.wuxia";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 4179;
  public static final String VERSION_NAME = "";
}
