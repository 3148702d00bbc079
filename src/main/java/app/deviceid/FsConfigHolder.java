/*
 * Builds the FsConfig singleton once when the class loads. It seeds the cached JSON from the
 * preference key fs_lc_tl_uapp when present, then calls load.
 */
package app.deviceid;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import fsconfig.FsConfig;
import prefs.PrefsHelper;

/**
 * Holds the FsConfig singleton, restored from preferences.
 */
public abstract class FsConfigHolder {

    public static final FsConfig config;

    static {
        FsConfig fsConfig = new FsConfig();
        fsConfig.cachedJson = null;
        String json = null;
        try {
            Context ctx = FsConfig.context;
            try {
                json = PrefsHelper.getPreferences(ctx).getString("fs_lc_tl_uapp", null);
                // An empty or missing value leaves cachedJson null. Malformed JSON throws and is
                // caught, which also skips load.
                if (!TextUtils.isEmpty(json)) {
                    fsConfig.cachedJson = new JSONObject(json);
                }
                fsConfig.load();
            } catch (Exception e) {
            }
        } catch (Throwable t) {
        }
        config = fsConfig;
    }
}
