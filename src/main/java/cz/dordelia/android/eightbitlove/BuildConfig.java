package cz.dordelia.android.eightbitlove;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public final static boolean DEBUG = false;
    public final static String APPLICATION_ID = "cz.dordelia.android.eightbitlove";
    public final static String BUILD_TYPE = "release";
    public final static String VERSION_NAME = "1.4.0";
    public final static int VERSION_CODE = 9;
}
