package com.ym.weltero.zmx;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.ym.weltero.zmx";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 279;
  public static final String VERSION_NAME = "1.2.7";
  public static final String API_VERSION = "7.6";
  public static final String BASE_API_URL = "http://test-api.example/";
  public static final String DEVICE_MODEL = "P8000";
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final boolean ENABLE_LOG = true;
  public static final boolean ISRELEASE = false;
}
