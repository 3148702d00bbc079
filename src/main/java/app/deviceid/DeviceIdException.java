/*
 * Checked failure type for device ID operations, built from either a message or a wrapped cause.
 */
package app.deviceid;

public final class DeviceIdException extends SerializationException {
    public DeviceIdException(String detailMessage) {
        super(detailMessage);
    }

    public DeviceIdException(Throwable cause) {
        super(cause);
    }
}
