/*
 * Function1 that turns one item into text, with kind choosing the format. Kind 0 renders a map
 * entry as key=value. Any other kind uses String.valueOf, but prints (this Collection) when the
 * item is the owner object itself instead of the owner's own text.
 */
package app.ixnofen;

import kotlin.jvm.functions.Function1;

import java.util.Map;

public final class EntryFormatter implements Function1 {

    public final int kind;
    public final Object owner;

    public EntryFormatter(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object item) {
        switch (kind) {
            case 0: {
                Map.Entry entry = (Map.Entry) item;
                Object key = entry.getKey();
                Object value = entry.getValue();
                // Null becomes <clear>, strings go through describePatchValue with the key text
                // (empty for a null key), and a map under key picture is summarised; e.g. 2048
                // bytes of image/png give picture=<picture 2048 bytes, image/png>, and a bytes
                // value that is not a byte array counts as 0.
                String text = (value == null) ? "<clear>"
                        : (value instanceof String) ? AudioMetadataBridge.describePatchValue(
                                entry.getKey() != null ? entry.getKey().toString() : "",
                                (String) value)
                                : (value instanceof Map)
                                        ? ("picture".equals(entry.getKey())
                                                ? "<picture "
                                                        + (((Map) value).get("bytes") instanceof byte[]
                                                                ? ((byte[]) ((Map) value).get("bytes"))
                                                                        .length
                                                                : 0)
                                                        + " bytes, " + ((Map) value).get("mimeType") + ">"
                                                : value.toString())
                                        : value.toString();
                return key + "=" + text;
            }
            default: {
                return item == owner ? "(this Collection)" : String.valueOf(item);
            }
        }
    }
}
