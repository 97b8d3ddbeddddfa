package com.gallerex.cn.forex;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.gallerex.cn.forex";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "cn";
  public static final int VERSION_CODE = 69;
  public static final String VERSION_NAME = "6.4.3.180514001";
  public static final String BundleProductName = "ForexMasterChina";
}
