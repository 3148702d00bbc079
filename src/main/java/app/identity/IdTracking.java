/*
 * Bundles a map of snapshots, a list of journals and a checksum, and can hand itself to a protocol
 * through the scheme registered for SchemeBase. Class loading fills the shared schemes map and
 * registers field metadata keyed by TrackingField, whose wire names match the three FieldInfo
 * names. toString and writeTo read the public fields directly, so callers set those fields before
 * calling either method.
 */
package app.identity;

import app.deviceid.SchemeBase;
import app.deviceid.SchemeFactory;
import app.deviceid.RomDetector;
import app.deviceid.Struct;
import app.deviceid.SerializationException;
import app.deviceid.FieldMetaData;
import app.deviceid.FieldInfo;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;

public final class IdTracking implements Struct, Serializable, Cloneable {
    public HashMap snapshots;
    public ArrayList journals;
    public String checksum;

    /**
     * Holds one entry per scheme class; writeTo reads only the SchemeBase.class entry.
     */
    public static final HashMap schemes = new HashMap();
    public static final FieldInfo snapshotsField = new FieldInfo("snapshots", TType.MAP, (short)1);
    public static final FieldInfo journalsField = new FieldInfo("journals", TType.LIST, (short)2);
    public static final FieldInfo checksumField = new FieldInfo("checksum", TType.STRING, (short)3);

    static {
        schemes.put(SchemeBase.class, new SchemeFactory(8));
        schemes.put(RomDetector.class, new SchemeFactory(9));

        EnumMap fields = new EnumMap(TrackingField.class);
        fields.put(TrackingField.SNAPSHOTS, new FieldMetaData());
        fields.put(TrackingField.JOURNALS, new FieldMetaData());
        fields.put(TrackingField.CHECKSUM, new FieldMetaData());

        FieldMetaData.register(IdTracking.class, Collections.unmodifiableMap(fields));
    }

    /**
     * Leaves all three fields null.
     */
    public IdTracking() {
    }

    /**
     * snapshots always prints, even when null, while journals and checksum appear only when
     * non-null; with only checksum "abc" set this yields "IdTracking(snapshots:null,
     * checksum:abc)".
     */
    public final String toString() {
        StringBuilder sb = new StringBuilder("IdTracking(");
        boolean first = true;
        sb.append("snapshots:");
        if (this.snapshots == null) {
            sb.append("null");
        } else {
            sb.append(this.snapshots);
        }

        first = false;
        if (this.journals != null) {
            if (!first) {
                sb.append(", ");
            }

            sb.append("journals:");
            if (this.journals == null) {
                sb.append("null");
            } else {
                sb.append(this.journals);
            }

            first = false;
        }

        if (this.checksum != null) {
            if (!first) {
                sb.append(", ");
            }

            sb.append("checksum:");
            if (this.checksum == null) {
                sb.append("null");
            } else {
                sb.append(this.checksum);
            }

            first = false;
        }

        sb.append(")");
        return sb.toString();
    }

    public final void writeTo(TProtocol oprot) throws SerializationException {
        // Calling getClass on a null oprot throws NullPointerException before any lookup or
        // encoding starts.
        oprot.getClass();
        ((SchemeFactory)schemes.get(SchemeBase.class)).getScheme().encode(oprot, this);
    }

}
