package app.ixnofen;

import java.net.HttpURLConnection;

public final class HeaderSetter extends i3.f_2 implements h3.p_2 {
    public HeaderSetter(int arity, Object receiver, Class owner, String name, String signature, int flags, int extraFlags) {
        super(arity, receiver, owner, name, signature, flags, extraFlags);
    }

    @Override
    public final Object f(Object name, Object value) {
        ((HttpURLConnection) l).setRequestProperty((String) name, (String) value);
        return V2.h_2.a;
    }
}
