/*
 * Builds the shared cache settings once at class load, passing 25 to their constructor, and copies
 * the saved "cache_domain" preference into the static CacheSettings.cacheDomain before publishing
 * the settings.
 */
package app.deviceid;

import android.content.Context;
import android.content.SharedPreferences;

import app.AppContextHolder;
import settings.CacheSettings;
import prefs.PrefsHelper;

public abstract class CacheDomainConfig {
    public static final CacheSettings cacheDomainSettings;

    static {
        CacheSettings settings = new CacheSettings(25);
        Context appContext = (Context) AppContextHolder.instance.appContext;
        SharedPreferences prefs = PrefsHelper.getPreferences(appContext);
        // With no preferences, the static domain keeps its previous value; an absent key stores
        // the empty default.
        if (prefs != null) {
            CacheSettings.cacheDomain = prefs.getString("cache_domain", "");
        }
        cacheDomainSettings = settings;
    }
}
