/*
 * Thin TException subclass, with one constructor for a message and one for a cause, that schemes
 * throw on failure.
 */
package app.deviceid;

import org.apache.thrift.TException;

/**
 * A struct that could not be written or read: libthrift's TException.
 */
public class SerializationException extends TException {
    public SerializationException(String message) {
        super(message);
    }

    public SerializationException(Throwable cause) {
        super(cause);
    }
}
