/*
 * Names the three fields of an imprint entry, value, ts and guid, each with its wire name, and
 * serves as the key type of the metadata map ImprintValue registers.
 */
package app.identity;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;

public enum ImprintValueField {
    VALUE("value"),
    TS("ts"),
    GUID("guid");

    public static final HashMap keyLookup = new HashMap();
    public final String wireName;

    // Maps each wire name to its field.
    static {
        Iterator iterator = EnumSet.allOf(ImprintValueField.class).iterator();

        while(iterator.hasNext()) {
            ImprintValueField fld = (ImprintValueField)iterator.next();
            keyLookup.put(fld.wireName, fld);
        }

    }

    private ImprintValueField(String wireName) {
        this.wireName = wireName;
    }
}
