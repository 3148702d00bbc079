/*
 * Names the three fields of a property record, property, version and checksum, each with its wire
 * name. keyLookup.get returns null for any other name, so lookups need a null check.
 */
package app.identity;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;

public enum PropertyField {
    PROPERTY("property"),
    VERSION("version"),
    CHECKSUM("checksum");

    public static final HashMap keyLookup = new HashMap();
    public final String wireName;

    // Maps each wire name to its field.
    static {
        Iterator iterator = EnumSet.allOf(PropertyField.class).iterator();

        while(iterator.hasNext()) {
            PropertyField fld = (PropertyField)iterator.next();
            keyLookup.put(fld.wireName, fld);
        }

    }

    private PropertyField(String wireName) {
        this.wireName = wireName;
    }
}
