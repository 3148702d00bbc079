/*
 * Turns a raw binder into a DeviceIdManager. A null binder yields null, and a local object that
 * implements the interface is returned as is. Anything else is wrapped in a DeviceIdManagerProxy
 * that makes remote calls.
 */
package app.deviceid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class DeviceIdManagerStub extends Binder implements DeviceIdManager {
    public static final int TRANSACT_FAILED = 0;

    public static DeviceIdManager asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface iin = binder.queryLocalInterface("com.coolpad.deviceidsupport.IDeviceIdManager");
        if (iin == null || !(iin instanceof DeviceIdManager)) {
            DeviceIdManagerProxy proxy = new DeviceIdManagerProxy();
            proxy.remote = binder;
            return proxy;
        }
        return (DeviceIdManager) iin;
    }
}
