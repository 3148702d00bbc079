// Stand-in for androidx.media3 (not served): the queue's analytics collector.
package androidx.media3.exoplayer;

import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;

public final class MediaPeriodQueue {
    public final DefaultAnalyticsCollector analyticsCollector;

    public MediaPeriodQueue(DefaultAnalyticsCollector analyticsCollector) {
        this.analyticsCollector = analyticsCollector;
    }
}
