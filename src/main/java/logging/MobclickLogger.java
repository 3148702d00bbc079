/*
 * Thin static wrappers over android.util.Log at the debug, info and error levels. The tag and
 * message pass through unchanged.
 */
package logging;

import android.util.Log;

/**
 * The SDK's log lines, by level.
 */
public final class MobclickLogger {
    private MobclickLogger() {
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logInfo(String tag, String message) {
        Log.i(tag, message);
    }

    public static void logError(String tag, String message) {
        Log.e(tag, message);
    }
}
