package ru.nat.ektb4;

/**
 * The build's constants, as the Android build would generate them; the version matches
 * versionName and versionCode of AndroidManifest.xml.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "ru.nat.ektb4";
    public static final String VERSION_NAME = "2.4.0";
    public static final int VERSION_CODE = 61;

    private BuildConfig() {
    }
}
