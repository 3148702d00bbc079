/*
 * Holds one identity string with its timestamp and version, and registers per-class scheme
 * factories and field metadata when the class loads. The three FieldInfo constants pair each field
 * with its Thrift type and numeric id, and toString renders all three values in declaration order.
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

public final class IdSnapshot implements Struct, Serializable, Cloneable {
    public String identity;
    public long ts;
    public int version;
    public byte __isset_bitfield = 0;

    /**
     * Keyed by class object and filled in the static block below, which Java runs after this
     * initializer because it comes later in the text.
     */
    public static final HashMap schemes = new HashMap();
    public static final FieldInfo identityField = new FieldInfo("identity", TType.STRING, (short)1);
    public static final FieldInfo tsField = new FieldInfo("ts", TType.I64, (short)2);
    public static final FieldInfo versionField = new FieldInfo("version", TType.I32, (short)3);

    static {
        schemes.put(SchemeBase.class, new SchemeFactory(6));
        schemes.put(RomDetector.class, new SchemeFactory(7));
        EnumMap fields = new EnumMap(IdentityField.class);
        fields.put(IdentityField.IDENTITY, new FieldMetaData());
        fields.put(IdentityField.TS, new FieldMetaData());
        fields.put(IdentityField.VERSION, new FieldMetaData());
        FieldMetaData.register(IdSnapshot.class, Collections.unmodifiableMap(fields));
    }

    /**
     * ts and version are primitives, so only identity can print as null; a fresh instance gives
     * "IdSnapshot(identity:null, ts:0, version:0)".
     */
    public final String toString() {
        StringBuilder sb = new StringBuilder("IdSnapshot(");
        sb.append("identity:");
        if (this.identity == null) {
            sb.append("null");
        } else {
            sb.append(this.identity);
        }

        sb.append(", ");
        sb.append("ts:");
        sb.append(this.ts);
        sb.append(", ");
        sb.append("version:");
        sb.append(this.version);
        sb.append(")");
        return sb.toString();
    }

}
