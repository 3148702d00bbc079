package app.ixnofen;

import java.util.function.BiConsumer;

/**
 * Lets a map's forEach feed HeaderSetter, passing each name/value pair to request.invoke unchanged.
 */
public final class HeaderConsumer implements BiConsumer {
    public final HeaderSetter request;

    public HeaderConsumer(HeaderSetter headerSetter) {
        this.request = headerSetter;
    }

    @Override
    public final void accept(Object name, Object value) {
        this.request.invoke(name, value);
    }
}
