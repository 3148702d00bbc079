/*
 * Queues report entries as JSON objects in memory and persists them under pending_entries. record
 * appends one entry, and flush serialises the whole list into a shared, lazily created editor.
 * commit then writes that editor out and discards it, so entries reach storage only after flush
 * followed by commit. reset empties the list and queues removal of the stored key on that same
 * editor.
 */
package app.deviceid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import prefs.PrefsHelper;

/**
 * The reports waiting for upload: entries in memory, flushed to the preferences (pending_entries)
 * and committed there.
 */
public final class AnalyticsStore {
    public static final String PENDING = "pending_entries";
    private static AnalyticsStore instance;

    public final List<Object> entries = new ArrayList<>();
    private final SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private AnalyticsStore(Context context) {
        prefs = PrefsHelper.getPreferences(context);
    }

    /**
     * Keeps the application context of the first caller; contexts passed on later calls are
     * ignored, and a null first context throws.
     */
    public static synchronized AnalyticsStore getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsStore(context.getApplicationContext());
        }
        return instance;
    }

    /** Drops the entries, in memory now and stored at the next commit. */
    public static synchronized void reset() {
        if (instance != null) {
            instance.entries.clear();
            instance.editor().remove(PENDING);
        }
    }

    /**
     * One editor is reused by flush and reset until commit nulls it, so their pending changes are
     * written together.
     */
    private SharedPreferences.Editor editor() {
        if (editor == null) {
            editor = prefs.edit();
        }
        return editor;
    }

    /**
     * A ConfigReport payload contributes key, config_code and status; any other payload, null
     * included, is stored as its String.valueOf text under data. An entry that fails to build is
     * dropped without a trace.
     */
    public synchronized void record(int code, String source, Object payload) {
        try {
            JSONObject entry = new JSONObject().put("code", code).put("source", source);
            if (payload instanceof ConfigReport) {
                ConfigReport report = (ConfigReport) payload;
                entry.put("key", report.key).put("config_code", report.code).put("status", report.status);
            } else {
                entry.put("data", String.valueOf(payload));
            }
            entries.add(entry);
        } catch (JSONException ignored) {
        }
    }

    /** Stages the entries in memory for storing. */
    public synchronized void flush() {
        editor().putString(PENDING, new JSONArray(entries).toString());
    }

    /** Writes what is staged, at once when synchronous; clearEntries then empties the memory. */
    public synchronized void commit(boolean synchronous, boolean clearEntries) {
        if (editor != null) {
            if (synchronous) {
                editor.commit();
            } else {
                editor.apply();
            }
            editor = null;
        }
        if (clearEntries) {
            entries.clear();
        }
    }
}
