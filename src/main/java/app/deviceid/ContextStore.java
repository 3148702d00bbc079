/*
 * Static slot for the application context, which SdkCore and AnalyticsListener read.
 */
package app.deviceid;

import android.content.Context;

/**
 * The application context the SDK core runs with.
 */
public final class ContextStore {
    public static Context appContext;

    private ContextStore() {
    }
}
