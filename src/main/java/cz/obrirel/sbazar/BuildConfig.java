package cz.obrirel.sbazar;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "cz.obrirel.sbazar";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.8.0";
  public static final int VERSION_CODE = 1080000;
  public static final boolean PRODUCTION_SERVERS = true;
}
