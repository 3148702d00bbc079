/*
 * Supplies a constant 1 as the fixed value for the scheduler it extends.
 */
package app.deviceid;

public final class FixedValueProvider extends TaskScheduler {
    @Override
    public final int getFixedValue() {
        return 1;
    }
}
