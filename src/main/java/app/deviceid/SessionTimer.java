/*
 * save writes the end time under session_end and commits synchronously, blocking until the
 * preferences are written.
 */
package app.deviceid;

import android.content.Context;

import prefs.PrefsHelper;

/**
 * Times the app's sessions; save keeps when the last one ended.
 */
public final class SessionTimer {
    public static final String SESSION_END = "session_end";

    public static void save(Context context, long endTimeMillis) {
        PrefsHelper.getPreferences(context).edit().putLong(SESSION_END, endTimeMillis).commit();
    }
}
