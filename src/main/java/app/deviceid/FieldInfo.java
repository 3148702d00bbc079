/*
 * Adds nothing to TField; the constructor passes name, type and id straight through.
 */
package app.deviceid;

import org.apache.thrift.protocol.TField;

/**
 * A struct field's wire name, type and id: libthrift's TField.
 */
public final class FieldInfo extends TField {
    public FieldInfo(String name, byte type, short id) {
        super(name, type, id);
    }
}
