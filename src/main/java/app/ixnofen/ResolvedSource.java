/*
 * Value pair naming where the audio came from, a content Uri and a File, either of which may be
 * null. AudioWriteTask reads uri to choose between a direct write-back and a MediaStore prompt.
 * equals treats two null fields as equal and hashCode counts a null field as 0, e.g. a null uri
 * with file f hashes to f.hashCode().
 */
package app.ixnofen;

import android.net.Uri;

import java.io.File;
import java.util.Objects;

public final class ResolvedSource {

    public final Uri uri;
    public final File file;

    public ResolvedSource(Uri uri, File file) {
        this.uri = uri;
        this.file = file;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ResolvedSource)) {
            return false;
        }
        ResolvedSource resolvedSource = (ResolvedSource) other;
        if (!Objects.equals(uri, resolvedSource.uri)) {
            return false;
        }
        if (!Objects.equals(file, resolvedSource.file)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        Uri uri = this.uri;
        int hash = (uri == null ? 0 : uri.hashCode()) * 31;
        File file = this.file;
        return hash + (file != null ? file.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "ResolvedSource(uri=" + uri + ", file=" + file + ")";
    }
}
