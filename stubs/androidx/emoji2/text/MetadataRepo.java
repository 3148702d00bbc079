// Stand-in for androidx.emoji2 (not served): the loaded emoji metadata, here the font's authority.
package androidx.emoji2.text;

public final class MetadataRepo {
    public final String fontAuthority;

    public MetadataRepo(String fontAuthority) {
        this.fontAuthority = fontAuthority;
    }
}
