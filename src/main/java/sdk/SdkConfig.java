/*
 * A global mutable mode flag, read as a static; it starts at 0.
 */
package sdk;

/**
 * The SDK's work mode: in mode 1 a crash flushes the lifecycle data before the process ends.
 */
public final class SdkConfig {
    public static int mode;

    private SdkConfig() {
    }
}
