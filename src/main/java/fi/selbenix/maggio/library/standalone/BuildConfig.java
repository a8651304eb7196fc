package fi.selbenix.maggio.library.standalone;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final boolean ALPHABUILD = false;

  public static final String APPLICATION_ID = "fi.examplenews.android";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "examplenews";

  public static final int VERSION_CODE = 2026080050;

  public static final String VERSION_NAME = "202608.5";

  public static final boolean IS_FIREBASE_ANALYTICS_ENABLED = false;

  public static final boolean IS_PROXY_MODE_ENABLED = false;

  public static final boolean IS_RUNNING_TESTS = false;

  public static final int SDK_VERSION_CODE = 202608005;

  public static final String APP_LOCALE = "fi-FI";

  // No List API dummy user in this build: ListApiConnection uses the real List API.
  public static final String LIST_API_DUMMY_USER = null;
}
