/*
 * Keeps a parsed JSON config together with a flat key-to-value copy of it. load() rebuilds that
 * copy from cachedJson on every call.
 */
package fsconfig;

import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * The stored lifecycle configuration: load() takes its values from cachedJson.
 */
public final class FsConfig {
    public static Context context;

    public JSONObject cachedJson;
    public final Map<String, Object> values = new HashMap<>();

    public void load() {
        // Clearing first drops keys the new JSON lacks. A null cachedJson leaves the map empty.
        values.clear();
        if (cachedJson != null) {
            for (Iterator<String> keys = cachedJson.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // opt keeps the raw JSON type, so 30 stays an Integer.
                values.put(key, cachedJson.opt(key));
            }
        }
    }
}
