/*
 * Names the four fields of an id change record, each tied to the wire name used to look it up.
 */
package app.identity;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;

public enum IdChangeField {
    DOMAIN("domain"), OLD_ID("old_id"), NEW_ID("new_id"), TS("ts");

    /**
     * Filled once at class load; get returns null for any name not listed, so "timestamp" misses
     * while "ts" finds TS.
     */
    public static final HashMap<String, IdChangeField> keyLookup = new HashMap();
    public final String wireName;

    // Maps each wire name to its field.
    static {
        Iterator iterator = EnumSet.allOf(IdChangeField.class).iterator();

        while(iterator.hasNext()) {
            IdChangeField fld = (IdChangeField)iterator.next();
            keyLookup.put(fld.wireName, fld);
        }

    }

    private IdChangeField(String wireName) {
        this.wireName = wireName;
    }
}
