package com.telnoro.blastfever.free;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.telnoro.blastfever.free";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "V1";
  public static final int VERSION_CODE = 106004;
  public static final String VERSION_NAME = "1.6.4";
}
