/*
 * Names the three fields of IdTracking, snapshots, journals and checksum, with wire names matching
 * the FieldInfo names there; IdTracking keys its registered metadata map by these constants.
 */
package app.identity;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;

public enum TrackingField {
    SNAPSHOTS("snapshots"), JOURNALS("journals"), CHECKSUM("checksum");

    public static final HashMap<String, TrackingField> keyLookup = new HashMap();
    public final String wireName;

    // Maps each wire name to its field.
    static {
        Iterator iterator = EnumSet.allOf(TrackingField.class).iterator();

        while(iterator.hasNext()) {
            TrackingField fld = (TrackingField)iterator.next();
            keyLookup.put(fld.wireName, fld);
        }

    }

    private TrackingField(String wireName) {
        this.wireName = wireName;
    }
}
