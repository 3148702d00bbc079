/*
 * An immutable flag object; isBlocking only returns the value fixed at construction.
 */
package app.deviceid;

/**
 * One condition of an ActionRequest; a blocking condition keeps the action from being sent.
 */
public final class ActionCondition {
    public final boolean blocking;

    public ActionCondition(boolean blocking) {
        this.blocking = blocking;
    }

    public final boolean isBlocking() {
        return blocking;
    }
}
