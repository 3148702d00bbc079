// Stand-in for androidx.media3 (not served): the collector's player and its tracker of the media
// period queue, with the two tracker methods that ActionTask kind 7 calls.
package androidx.media3.exoplayer.analytics;

import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.exoplayer.source.MediaSource.MediaPeriodId;

import com.google.common.collect.ImmutableList;

import java.util.HashMap;
import java.util.Map;

public final class DefaultAnalyticsCollector {
    public final MediaPeriodQueueTracker mediaPeriodQueueTracker = new MediaPeriodQueueTracker();
    public final Player player;

    public DefaultAnalyticsCollector(Player player) {
        this.player = player;
    }

    public static final class MediaPeriodQueueTracker {
        public final Timeline.Period period = new Timeline.Period();
        public ImmutableList<MediaPeriodId> mediaPeriodQueue = ImmutableList.of();
        public MediaPeriodId currentPlayerMediaPeriod;
        public MediaPeriodId playingMediaPeriod;
        public MediaPeriodId readingMediaPeriod;
        private final Map<MediaPeriodId, Timeline> mediaPeriodTimelines = new HashMap<>();

        /** The queued period that the player is on, else the playing one if it is, else null. */
        public static MediaPeriodId findCurrentPlayerMediaPeriodInQueue(Player player, ImmutableList<MediaPeriodId> queue,
                MediaPeriodId playingMediaPeriod, Timeline.Period period) {
            Timeline timeline = player.getCurrentTimeline();
            Object uid = timeline.isEmpty() ? null : timeline.getUidOfPeriod(player.getCurrentPeriodIndex());
            for (MediaPeriodId id : queue) {
                if (id.periodUid.equals(uid)) {
                    return id;
                }
            }
            // Matches on periodUid alone and ignores period, where media3 also compares the ad
            // group and the ad index the player is on.
            return queue.isEmpty() && playingMediaPeriod != null && playingMediaPeriod.periodUid.equals(uid) ? playingMediaPeriod : null;
        }

        /** Maps each tracked period that the timeline holds to it. */
        public void updateMediaPeriodTimelines(Timeline timeline) {
            mediaPeriodTimelines.clear();
            for (MediaPeriodId id : mediaPeriodQueue) {
                add(id, timeline);
            }
            add(playingMediaPeriod, timeline);
            add(readingMediaPeriod, timeline);
            add(currentPlayerMediaPeriod, timeline);
        }

        private void add(MediaPeriodId id, Timeline timeline) {
            // A period that the new timeline lacks is dropped here, where media3 keeps the
            // timeline it had mapped before.
            if (id != null && timeline.getIndexOfPeriod(id.periodUid) != -1) {
                mediaPeriodTimelines.put(id, timeline);
            }
        }
    }
}
