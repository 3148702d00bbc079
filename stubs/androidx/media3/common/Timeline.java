// Stand-in for androidx.media3 (not served): a timeline, read by the uids of its periods.
package androidx.media3.common;

public abstract class Timeline {
    /**
     * Abstract here, while media3 derives it from getWindowCount() being zero.
     */
    public abstract boolean isEmpty();

    public abstract Object getUidOfPeriod(int periodIndex);

    /** The index of the period with this uid, or -1 when the timeline has none. */
    public abstract int getIndexOfPeriod(Object uid);

    public static final class Period {
    }
}
