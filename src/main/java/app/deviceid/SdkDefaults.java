package app.deviceid;

/**
 * The SDK's default settings, cached by the dispatcher under key 1.
 */
public final class SdkDefaults {}
