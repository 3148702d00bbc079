/*
 * Names the three fields of an identity snapshot, identity, ts and version, with wire names
 * matching the FieldInfo names in IdSnapshot, which keys its metadata map by these constants.
 */
package app.identity;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;

public enum IdentityField {
    IDENTITY("identity"),
    TS("ts"),
    VERSION("version");

    public static final HashMap keyLookup = new HashMap();
    public final String wireName;

    // Maps each wire name to its field.
    static {
        Iterator iterator = EnumSet.allOf(IdentityField.class).iterator();

        while(iterator.hasNext()) {
            IdentityField fld = (IdentityField)iterator.next();
            keyLookup.put(fld.wireName, fld);
        }

    }

    private IdentityField(String wireName) {
        this.wireName = wireName;
    }
}
