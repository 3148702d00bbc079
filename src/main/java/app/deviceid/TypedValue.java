/*
 * Immutable pair of a one-byte type tag and an int value.
 */
package app.deviceid;

public final class TypedValue {
    public final byte type;
    public final int value;

    public TypedValue(byte type, int value) {
        this.type = type;
        this.value = value;
    }
}
