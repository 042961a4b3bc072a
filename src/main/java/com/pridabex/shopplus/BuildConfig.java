package com.pridabex.shopplus;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.pridabex.shopplus";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "real";
  public static final String SERVER_TARGET_NAME = "real";
}
