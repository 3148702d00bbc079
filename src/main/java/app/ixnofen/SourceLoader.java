/*
 * Reads an audio source's tags for ActionTask kind 0: the source map argument is resolved, copied
 * to a temp file and read, and a finally block deletes the copy even when reading throws. A
 * missing source argument throws CodedStateException with code invalid_source.
 */
package app.ixnofen;

import io.flutter.plugin.common.MethodCall;
import kotlin.jvm.functions.Function0;

import java.io.File;
import java.util.Map;

public final class SourceLoader implements Function0 {

    public final MethodCall request;
    public final AudioMetadataBridge owner;

    public SourceLoader(MethodCall request, AudioMetadataBridge owner) {
        this.request = request;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        Map map = (Map) request.argument("source");
        if (map == null) {
            throw new CodedStateException("invalid_source", "缺少音频来源");
        }
        ResolvedSource resolvedSource = owner.resolveSource(map);
        File file = owner.copyToTempFile(map, resolvedSource);
        try {
            return AudioMetadataBridge.readTags(file);
        } finally {
            file.delete();
        }
    }
}
