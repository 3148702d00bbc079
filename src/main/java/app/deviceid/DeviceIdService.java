/*
 * Binder interface whose single remote call returns an id string.
 */
package app.deviceid;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * A vendor's device id service.
 */
public interface DeviceIdService extends IInterface {
    String getId() throws RemoteException;
}
