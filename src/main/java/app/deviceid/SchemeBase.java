/*
 * Abstract Scheme with one static helper; closeQuietly swallows every Throwable from close, errors
 * included, so cleanup never throws.
 */
package app.deviceid;

import java.io.Closeable;

/**
 * The standard schemes' base, and the key under which each struct registers its standard scheme.
 */
public abstract class SchemeBase implements Scheme {

    /** Closes c, ignoring null and any failure. */
    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Throwable ignored) {
            }
        }
    }
}
