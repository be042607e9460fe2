package tw.com.zalsavia;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "tw.com.zalsavia";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "officialPub";
  public static final int VERSION_CODE = 2020013010;
  public static final String VERSION_NAME = "V1.0.22";
  // Fields from product flavor: officialPub
  public static final String ANALYTICS_TRACKING_ID = "UA-XXXXXXXX-X";
  public static final String API_ROOT_URL = "https://hospital.example:9095/app-api/api/";
  public static final String FLAVOR_server = "official";
  public static final String FLAVOR_type = "pub";
  public static final boolean IS_INTERNAL = false;
}
