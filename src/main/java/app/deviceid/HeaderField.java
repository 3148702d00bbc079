/*
 * Names ten header fields, each tied to its lowercase wire key, and offers a reverse lookup from
 * key text to constant.
 */
package app.deviceid;

import java.util.EnumSet;
import java.util.HashMap;

public enum HeaderField {

    VERSION("version"),
    ADDRESS("address"),
    SIGNATURE("signature"),
    SERIAL_NUM("serial_num"),
    TS_SECS("ts_secs"),
    LENGTH("length"),
    ENTITY("entity"),
    GUID("guid"),
    CHECKSUM("checksum"),
    CODEX("codex");

    /**
     * This raw map goes from key string to constant, so lookups return Object and callers must
     * cast; an unknown key gives null.
     */
    public final static HashMap keyMap = new HashMap();

    static {
        for (HeaderField field : EnumSet.allOf(HeaderField.class)) {
            keyMap.put(field.key, field);
        }
    }

    public final String key;

    private HeaderField(String key) {
        this.key = key;
    }

}
