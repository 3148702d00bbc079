// Stand-in for androidx.media3 (not served): what a load event carries, handed on unread.
package androidx.media3.exoplayer.source;

/**
 * Unlike media3's class, this stub carries no fields at all.
 */
public final class MediaLoadData {
}
