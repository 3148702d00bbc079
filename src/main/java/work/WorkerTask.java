/*
 * A Runnable that persists the shared StatsHolder state when its kind is 2.
 */
package work;

import app.deviceid.StatsHolder;
import app.deviceid.StatsState;

/**
 * Kind 2 saves the stats counters; with onlyWhenDirty, only when they changed since the last save.
 */
public final class WorkerTask implements Runnable {
    public final int kind;
    public final boolean onlyWhenDirty;

    public WorkerTask(int kind, boolean onlyWhenDirty) {
        this.kind = kind;
        this.onlyWhenDirty = onlyWhenDirty;
    }

    @Override
    public void run() {
        StatsState state = StatsHolder.state;
        // state.dirty is read only when onlyWhenDirty is set, so without the flag the state is
        // always saved. Any other kind returns without touching the state.
        if (kind == 2 && (!onlyWhenDirty || state.dirty)) {
            state.save();
        }
    }
}
