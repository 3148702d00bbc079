package app.deviceid;

/**
 * A serializable record of the SDK, written and read through a Scheme.
 */
public interface Struct {}
