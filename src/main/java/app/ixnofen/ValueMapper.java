/*
 * Function chosen by kind: 0 turns a map entry into key=value text, and other kinds return a
 * random int.
 */
package app.ixnofen;

import kotlin.jvm.functions.Function1;
import kotlin.random.Random;

import java.util.Map;

public final class ValueMapper implements Function1 {
    public final int kind;

    public ValueMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.kind) {
            case 0: {
                Map.Entry entry = (Map.Entry) value;
                return entry.getKey() + "=" + entry.getValue();
            }
            default: {
                // nextInt(2147418112) gives 0 through 2147418111, so adding 65536 yields 65536 up
                // to Integer.MAX_VALUE without overflow.
                return Random.Default.nextInt(2147418112) + 65536;
            }
        }
    }
}
