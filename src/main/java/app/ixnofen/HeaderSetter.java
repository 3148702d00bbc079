/*
 * Kotlin function reference whose receiver is an HttpURLConnection; invoke sets the given name and
 * value as a request property, replacing any earlier value for that name, and returns Unit.
 */
package app.ixnofen;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;

import java.net.HttpURLConnection;

public final class HeaderSetter extends FunctionReferenceImpl implements Function2 {
    public HeaderSetter(int arity, Object receiver, Class owner, String name, String signature, int flags) {
        super(arity, receiver, owner, name, signature, flags);
    }

    @Override
    public final Object invoke(Object name, Object value) {
        ((HttpURLConnection) receiver).setRequestProperty((String) name, (String) value);
        return Unit.INSTANCE;
    }
}
