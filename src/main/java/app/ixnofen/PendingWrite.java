/*
 * Immutable record of a tag write waiting to be committed: the temp file holding the edited audio,
 * the source it will overwrite and the Flutter result to answer. It passes from prepareWrite
 * through AudioWriteTask and may be parked on the bridge while a system prompt is open. equals and
 * hashCode dereference all three fields directly, so none may be null; the hash works out to
 * 31*31*tempFile + 31*source + result.
 */
package app.ixnofen;

import io.flutter.plugin.common.MethodChannel;

import java.io.File;

public final class PendingWrite {

    public final File tempFile;
    public final ResolvedSource source;
    public final MethodChannel.Result result;

    public PendingWrite(File tempFile, ResolvedSource source, MethodChannel.Result result) {
        this.tempFile = tempFile;
        this.source = source;
        this.result = result;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof PendingWrite) {
                PendingWrite pendingWrite = (PendingWrite) other;
                if (tempFile.equals(pendingWrite.tempFile) && source.equals(pendingWrite.source)
                        && result.equals(pendingWrite.result)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int hash = tempFile.hashCode() * 31;
        int hash1 = (source.hashCode() + hash) * 31;
        return result.hashCode() + hash1;
    }

    @Override
    public final String toString() {
        return "PendingWrite(tempFile=" + tempFile + ", source=" + source + ", result=" + result + ")";
    }
}
