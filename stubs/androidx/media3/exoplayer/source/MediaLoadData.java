// Stand-in for androidx.media3 (not served): what a load event carries.
package androidx.media3.exoplayer.source;

public final class MediaLoadData {
    public final int dataType;

    public MediaLoadData(int dataType) {
        this.dataType = dataType;
    }
}
