/*
 * Holds one imprint entry: a value string, its timestamp and a guid, plus the scheme factories and
 * field metadata registered for the class at load time. hasValue reports whether value is set, and
 * toString uses it to decide whether the value part is printed at all.
 */
package app.identity;

import app.deviceid.SchemeBase;
import app.deviceid.SchemeFactory;
import app.deviceid.RomDetector;
import app.deviceid.Struct;
import app.deviceid.FieldMetaData;
import app.deviceid.FieldInfo;
import org.apache.thrift.protocol.TType;

import java.io.Serializable;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;

public final class ImprintValue implements Struct, Serializable, Cloneable {
    public static final FieldInfo valueField = new FieldInfo("value", TType.STRING, (short)1);
    public static final FieldInfo tsField = new FieldInfo("ts", TType.I64, (short)2);
    public static final FieldInfo guidField = new FieldInfo("guid", TType.STRING, (short)3);
    /**
     * Declared before the static block at the end of the class, so it is already non-null when
     * that block fills it.
     */
    public static final HashMap schemes = new HashMap();
    public String value;
    public long ts;
    public String guid;
    public byte __isset_bitfield = 0;

    public final boolean hasValue() {
        return this.value != null;
    }

    /**
     * value is left out entirely when null, so a fresh instance with ts 5 prints
     * "ImprintValue(ts:5, guid:null)"; the comma after value is added only when value was written.
     */
    public final String toString() {
        StringBuilder sb = new StringBuilder("ImprintValue(");
        boolean first = true;
        if (this.hasValue()) {
            sb.append("value:");
            if (this.value == null) {
                sb.append("null");
            } else {
                sb.append(this.value);
            }

            first = false;
        }

        if (!first) {
            sb.append(", ");
        }

        sb.append("ts:");
        sb.append(this.ts);
        sb.append(", ");
        sb.append("guid:");
        if (this.guid == null) {
            sb.append("null");
        } else {
            sb.append(this.guid);
        }

        sb.append(")");
        return sb.toString();
    }

    static {
        schemes.put(SchemeBase.class, new SchemeFactory(12));
        schemes.put(RomDetector.class, new SchemeFactory(13));
        EnumMap fields = new EnumMap(ImprintValueField.class);
        fields.put(ImprintValueField.VALUE, new FieldMetaData());
        fields.put(ImprintValueField.TS, new FieldMetaData());
        fields.put(ImprintValueField.GUID, new FieldMetaData());
        FieldMetaData.register(ImprintValue.class, Collections.unmodifiableMap(fields));
    }
}
