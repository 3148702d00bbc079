/*
 * Turns a raw binder into a DeviceIdService. A null binder yields null, and a local object that
 * implements the interface is returned as is. Anything else is wrapped in a DeviceIdServiceProxy
 * that makes remote calls.
 */
package app.deviceid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class DeviceIdServiceStub extends Binder implements DeviceIdService {
    public static final int TRANSACT_FAILED = 0;

    public static DeviceIdService asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface iin = binder.queryLocalInterface("com.samsung.android.deviceidservice.IDeviceIdService");
        if (iin == null || !(iin instanceof DeviceIdService)) {
            DeviceIdServiceProxy proxy = new DeviceIdServiceProxy();
            proxy.remote = binder;
            return proxy;
        }
        return (DeviceIdService) iin;
    }
}
