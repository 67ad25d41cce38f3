package com.veldazo.driver;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.veldazo.driver";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 36;
  public static final String VERSION_NAME = "1.2.1.3";
  public static final String GIT_SHA = "2d63d94";
  public static final String LICENSE = "release 1.0 minsk 2016";
  public static final String FILENAME_TASKS_DONE = "done.txt";
}
