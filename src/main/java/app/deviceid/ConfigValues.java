/*
 * A process-wide concurrent map read through get; callers write to values directly, and a
 * ConcurrentHashMap rejects null keys and values.
 */
package app.deviceid;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's configuration values by key; a key with no value gives null.
 */
public final class ConfigValues {
    public static final ConcurrentHashMap<String, String> values = new ConcurrentHashMap<>();

    private ConfigValues() {
    }

    public static String get(String key) {
        return values.get(key);
    }
}
