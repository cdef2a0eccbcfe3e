package com.eltelor.events;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.eltelor.events";
  public static final String BUILD_TYPE = "release";
  public static final int SERVER = 0;
  public static final String MSERVER = "";
  public static final int VERSION_CODE = 7;
  public static final String VERSION_NAME = "1.4";
}
