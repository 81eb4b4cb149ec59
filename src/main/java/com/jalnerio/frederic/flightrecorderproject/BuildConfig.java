package com.jalnerio.frederic.flightrecorderproject;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jalnerio.frederic.flightrecorderproject";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "lite";
  public static final int VERSION_CODE = 48;
  public static final String VERSION_NAME = "1.2.4";
}
