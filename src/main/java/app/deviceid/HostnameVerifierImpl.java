/*
 * Delegates every check to HttpsURLConnection's current default verifier; kind is stored but does
 * not change the result.
 */
package app.deviceid;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Verifies a host name as the platform's default verifier does.
 */
public final class HostnameVerifierImpl implements HostnameVerifier {
    public final int kind;

    public HostnameVerifierImpl(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
