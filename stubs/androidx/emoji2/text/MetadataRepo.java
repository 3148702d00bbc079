// Stand-in for androidx.emoji2 (not served): the loaded emoji metadata; no font is parsed here.
package androidx.emoji2.text;

public final class MetadataRepo {
}
