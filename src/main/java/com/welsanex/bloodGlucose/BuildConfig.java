package com.welsanex.bloodGlucose;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public final static boolean DEBUG = false;
  public final static String APPLICATION_ID = "com.welsanex.bloodGlucose";
  public final static String BUILD_TYPE = "release";
  public final static String FLAVOR = "_YingYongHui";
  public final static String VERSION_NAME = "";
  public final static int VERSION_CODE = 19;
}
