/*
 * Maps a kind number to a new Scheme on each getScheme call. The three even kinds share
 * StandardScheme, and each odd kind builds a RomDetector with its own argument.
 */
package app.deviceid;

/**
 * Makes the scheme a struct registers: the even kinds are standard schemes (6 IdSnapshot, 8
 * IdTracking, 12 ImprintValue), the odd kinds RomDetector's (7, 9, 13 for the same structs).
 */
public final class SchemeFactory {
    public final int kind;

    public SchemeFactory(int kind) {
        this.kind = kind;
    }

    public Scheme getScheme() {
        switch (kind) {
            case 6:
            case 8:
            case 12:
                return new StandardScheme();
            case 7:
                return new RomDetector(3);
            case 9:
                return new RomDetector(4);
            case 13:
                return new RomDetector(6);
            default:
                // Any other kind, for example 10, fails when getScheme is called, not at
                // construction.
                throw new IllegalArgumentException("no scheme of kind " + kind);
        }
    }
}
