/*
 * Counts registrations per key in one static map.
 */
package util;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts how often each key has been registered.
 */
public final class KeyRegistry {
    public static final Map<String, Integer> counts = new HashMap<>();

    private KeyRegistry() {
    }

    public static synchronized void register(String key) {
        // merge stores 1 for a new key and adds 1 otherwise, so three registrations of one key
        // leave 3.
        counts.merge(key, 1, Integer::sum);
    }
}
