/*
 * Gives every caller the same private preferences file, opened by its fixed name.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's private preferences file; null for a null context.
 */
public final class PrefsHelper {
    public static final String FILE = "sdk_general_config";

    private PrefsHelper() {
    }

    public static SharedPreferences getPreferences(Context context) {
        // The null check lets callers without a context get null instead of a crash.
        return context == null ? null : context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }
}
