package cn.welbevo.icurrency;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "cn.welbevo.icurrency";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "direct";
    public static final int VERSION_CODE = 7;
    public static final String VERSION_NAME = "1.0.3";
    public static final String BANNER_ID = "YOUR_BANNER_AD_UNIT_ID";
    public static final String OPEN_ID = "YOUR_APP_OPEN_AD_UNIT_ID";
}
