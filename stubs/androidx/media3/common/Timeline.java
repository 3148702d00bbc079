// Stand-in for androidx.media3 (not served): a timeline as the ordered uids of its periods.
package androidx.media3.common;

import java.util.Arrays;
import java.util.List;

public class Timeline {
    private final List<Object> periodUids;

    public Timeline(Object... periodUids) {
        this.periodUids = Arrays.asList(periodUids);
    }

    public final boolean isEmpty() {
        return periodUids.isEmpty();
    }

    public Object getUidOfPeriod(int periodIndex) {
        return periodUids.get(periodIndex);
    }

    /** The index of the period with this uid, or -1 when the timeline has none. */
    public int getIndexOfPeriod(Object uid) {
        return periodUids.indexOf(uid);
    }

    public static final class Period {
    }
}
