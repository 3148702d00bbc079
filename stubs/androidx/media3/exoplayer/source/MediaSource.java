// Stand-in for androidx.media3 (not served): a media period's id, named by its period's uid.
package androidx.media3.exoplayer.source;

public interface MediaSource {
    /**
     * Unlike media3's id, this keeps only periodUid, with no ad indexes or window sequence number.
     */
    final class MediaPeriodId {
        public final Object periodUid;

        public MediaPeriodId(Object periodUid) {
            this.periodUid = periodUid;
        }
    }
}
