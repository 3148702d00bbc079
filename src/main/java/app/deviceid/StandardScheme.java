/*
 * Encodes IdTracking, IdSnapshot and ImprintValue into a Thrift protocol, one struct each: struct
 * begin, the known fields in a fixed order, a field stop and struct end. IdTracking's map values
 * and list items are encoded by recursive calls, so each must itself be one of these structs. Any
 * other libthrift TException is wrapped in SerializationException, while one already of that type
 * passes through unchanged. Decoding always fails.
 */
package app.deviceid;

import app.identity.IdSnapshot;
import app.identity.IdTracking;
import app.identity.ImprintValue;

import java.util.Map;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Writes the identity structs field by field; a field that is null is left out.
 */
public final class StandardScheme extends SchemeBase {

    @Override
    public void encode(TProtocol out, Struct struct) throws SerializationException {
        try {
            out.writeStructBegin(new TStruct(struct.getClass().getSimpleName()));
            if (struct instanceof IdTracking) {
                writeTracking(out, (IdTracking) struct);
            } else if (struct instanceof IdSnapshot) {
                IdSnapshot snapshot = (IdSnapshot) struct;
                writeString(out, IdSnapshot.identityField, snapshot.identity);
                // ts and version are written unconditionally, unlike the null-checked string
                // fields around them.
                out.writeFieldBegin(IdSnapshot.tsField);
                out.writeI64(snapshot.ts);
                out.writeFieldEnd();
                out.writeFieldBegin(IdSnapshot.versionField);
                out.writeI32(snapshot.version);
                out.writeFieldEnd();
            } else if (struct instanceof ImprintValue) {
                ImprintValue imprint = (ImprintValue) struct;
                writeString(out, ImprintValue.valueField, imprint.value);
                out.writeFieldBegin(ImprintValue.tsField);
                out.writeI64(imprint.ts);
                out.writeFieldEnd();
                writeString(out, ImprintValue.guidField, imprint.guid);
            } else {
                // Thrown inside the try and passed on unchanged by the first catch, not wrapped a
                // second time.
                throw new SerializationException("no standard scheme for " + struct.getClass().getName());
            }
            out.writeFieldStop();
            out.writeStructEnd();
        } catch (SerializationException e) {
            // Lets scheme errors, including those from nested encode calls, out unchanged; this
            // catch must come before the TException one because it is a subclass.
            throw e;
        } catch (TException e) {
            throw new SerializationException(e);
        }
    }

    private void writeTracking(TProtocol out, IdTracking tracking) throws TException {
        if (tracking.snapshots != null) {
            out.writeFieldBegin(IdTracking.snapshotsField);
            // The map header carries the entry count; for example, three snapshots give
            // TMap(STRING, STRUCT, 3), and each key string is followed by its value struct.
            out.writeMapBegin(new TMap(TType.STRING, TType.STRUCT, tracking.snapshots.size()));
            for (Object entry : tracking.snapshots.entrySet()) {
                // Keys are cast to String and values to Struct; entries of other types fail with
                // ClassCastException, which is not caught here.
                out.writeString((String) ((Map.Entry) entry).getKey());
                encode(out, (Struct) ((Map.Entry) entry).getValue());
            }
            out.writeMapEnd();
            out.writeFieldEnd();
        }
        if (tracking.journals != null) {
            out.writeFieldBegin(IdTracking.journalsField);
            // The list header declares STRUCT elements and the journal count before the items are
            // written.
            out.writeListBegin(new TList(TType.STRUCT, tracking.journals.size()));
            for (Object journal : tracking.journals) {
                encode(out, (Struct) journal);
            }
            out.writeListEnd();
            out.writeFieldEnd();
        }
        writeString(out, IdTracking.checksumField, tracking.checksum);
    }

    /**
     * A null value writes nothing, not even the field header, so the field is simply absent on the
     * wire.
     */
    private static void writeString(TProtocol out, FieldInfo field, String value) throws TException {
        if (value != null) {
            out.writeFieldBegin(field);
            out.writeString(value);
            out.writeFieldEnd();
        }
    }

    /** The SDK only writes these structs. */
    @Override
    public void decode(TProtocol in, Struct struct) throws SerializationException {
        throw new SerializationException("reading " + struct.getClass().getSimpleName() + " is not supported");
    }
}
