/*
 * Supplies a context and a persistent device id. getContext prefers the given context's
 * application context, then AppContextHolder's value if it is a Context, and then ContextStore's.
 * getDeviceId reads device_id from PrefsHelper's preferences and generates a random UUID on first
 * use, which it commits synchronously.
 */
package app.deviceid;

import android.content.Context;
import android.content.SharedPreferences;

import app.AppContextHolder;

import java.util.UUID;

import prefs.PrefsHelper;

/**
 * The SDK's device id: a random id made once and kept in the preferences.
 */
public final class AnalyticsListener {
    private static final AnalyticsListener instance = new AnalyticsListener();

    public static AnalyticsListener getInstance() {
        return instance;
    }

    /** The application context of context, or with none given the SDK's own. */
    public static Context getContext(Context context) {
        if (context != null) {
            return context.getApplicationContext();
        }
        Object appContext = AppContextHolder.instance.appContext;
        return appContext instanceof Context ? (Context) appContext : ContextStore.appContext;
    }

    /**
     * Synchronized so that two first calls cannot each generate and store a different id; a null
     * context answers an empty id and stores nothing.
     */
    public synchronized String getDeviceId(Context context) {
        if (context == null) {
            return "";
        }
        SharedPreferences prefs = PrefsHelper.getPreferences(context);
        String id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", id).commit();
        }
        return id;
    }
}
