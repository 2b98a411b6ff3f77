package com.briratia.torresfood;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.briratia.torresfood";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "torresfood";
  public static final int VERSION_CODE = 42;
  public static final String VERSION_NAME = "2.2.3";
}
