package app.ixnofen;

import com.android.hear.music.MainActivity;

import java.util.Map;

public final class ValueMapper implements h3.l_2 {
    public final int kind;

    public ValueMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object a(Object value) {
        switch (this.kind) {
            case 0: {
                Map.Entry entry = (Map.Entry) value;
                int session = MainActivity.GLOBAL_SESSION;
                // Renders an entry as key=value, so ("a", 1) gives "a=1". Nothing is encoded.
                return entry.getKey() + "=" + entry.getValue();
            }
            default: {
                k3.a_2 random = k3.d_2.k;
                // Given nextInt's exclusive bound, results span 65536 to 2147483647, so the sum
                // never overflows.
                return k3.d_2.k.a().nextInt(2147418112) + 65536;
            }
        }
    }
}
