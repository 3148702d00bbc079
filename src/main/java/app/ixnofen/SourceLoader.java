package app.ixnofen;

import java.io.File;
import java.util.Map;

/**
 * Reads tags from a temporary copy of the call's "source". The copy is deleted in finally, whether
 * reading succeeds or throws. A missing source fails with invalid_source.
 */
public final class SourceLoader implements h3.a_2 {

    public final N2.m_2 request;
    public final AudioMetadataBridge owner;

    public SourceLoader(N2.m_2 request, AudioMetadataBridge owner) {
        this.request = request;
        this.owner = owner;
    }

    @Override
    public final Object b() {
        Map map = (Map) request.a("source");
        if (map == null) {
            throw new CodedStateException("invalid_source", "缺少音频来源");
        }
        ResolvedSource resolvedSource = AudioMetadataBridge.resolveSource(map);
        File file = owner.copyToTempFile(map, resolvedSource);
        try {
            return AudioMetadataBridge.readTags(file);
        } finally {
            file.delete();
        }
    }
}
