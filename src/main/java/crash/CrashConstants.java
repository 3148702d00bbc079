/*
 * Holds the log tag used by the SDK's crash handling. The private constructor keeps the class from
 * being instantiated.
 */
package crash;

public final class CrashConstants {
    /** The label of the SDK's crash handling. */
    public static final String TAG = "MobclickCrash";

    private CrashConstants() {
    }
}
