/*
 * Bit test helper; for example isBitSet((byte) 4, 2) masks with 1 << 2 and returns true.
 */
package app.deviceid;

public final class BitUtil {
    private BitUtil() {
    }

    /** Whether bit position (0 is the lowest) of the bitfield is set. */
    public static boolean isBitSet(byte bitfield, int position) {
        return (bitfield & (1 << position)) != 0;
    }
}
