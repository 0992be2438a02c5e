package ua.valtevex.liquimolyapp;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ua.valtevex.liquimolyapp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 7;
  public static final String VERSION_NAME = "";
  @Deprecated
  public static final String PACKAGE_NAME = APPLICATION_ID;
}
