/*
 * A global map from struct class to its field map; registering a class again replaces the earlier
 * map.
 */
package app.deviceid;

import java.util.HashMap;
import java.util.Map;

/**
 * The metadata of one struct field; register keeps each struct class's field map.
 */
public final class FieldMetaData {
    public static final Map<Class, Map> structMaps = new HashMap<>();

    public static synchronized void register(Class structClass, Map fields) {
        structMaps.put(structClass, fields);
    }
}
