/*
 * Holds the one shared ForegroundState, created when the class loads with an empty label.
 */
package app.deviceid;

public abstract class SharedState {

    public static final ForegroundState state;

    static {
        ForegroundState s = new ForegroundState();
        s.label = "";
        state = s;
    }
}
