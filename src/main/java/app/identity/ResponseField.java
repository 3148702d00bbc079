/*
 * Names the three fields of a response, its code, message and imprint, each with the wire name
 * used as its key in keyLookup. Lookups by any other string return null.
 */
package app.identity;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;

public enum ResponseField {
    RESP_CODE("resp_code"),
    MSG("msg"),
    IMPRINT("imprint");

    public static final HashMap<String, ResponseField> keyLookup = new HashMap();
    public final String wireName;

    // Maps each wire name to its field.
    static {
        Iterator iterator = EnumSet.allOf(ResponseField.class).iterator();

        while(iterator.hasNext()) {
            ResponseField fld = (ResponseField)iterator.next();
            keyLookup.put(fld.wireName, fld);
        }

    }

    private ResponseField(String wireName) {
        this.wireName = wireName;
    }

}
