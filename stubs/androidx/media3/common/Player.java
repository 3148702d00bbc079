// Stand-in for androidx.media3 (not served): the player members that the analytics tracker reads.
package androidx.media3.common;

public interface Player {
    Timeline getCurrentTimeline();

    int getCurrentPeriodIndex();
}
