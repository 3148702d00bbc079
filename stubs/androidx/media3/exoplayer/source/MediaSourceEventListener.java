// Stand-in for androidx.media3 (not served): the two load-event methods that the app forwards,
// and the dispatcher's window index and period id.
package androidx.media3.exoplayer.source;

public interface MediaSourceEventListener {
    default void onUpstreamDiscarded(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {
    }

    default void onDownstreamFormatChanged(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {
    }

    /**
     * Unlike media3's dispatcher, this one keeps no listeners and dispatches no events.
     */
    final class EventDispatcher {
        public final int windowIndex;
        public final MediaSource.MediaPeriodId mediaPeriodId;

        public EventDispatcher(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
            this.windowIndex = windowIndex;
            this.mediaPeriodId = mediaPeriodId;
        }
    }
}
