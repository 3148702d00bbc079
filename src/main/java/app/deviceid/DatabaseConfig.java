/*
 * Holds the database file name in a static field that is not final.
 */
package app.deviceid;

/**
 * The name of the SDK's legacy database file.
 */
public final class DatabaseConfig {
    public static String databaseName = "sdk_legacy.db";

    private DatabaseConfig() {
    }
}
