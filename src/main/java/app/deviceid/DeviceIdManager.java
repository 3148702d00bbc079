/*
 * Binder interface whose one remote call returns an id for a given package name.
 */
package app.deviceid;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * A vendor's device id manager service: the id for a package.
 */
public interface DeviceIdManager extends IInterface {
    String queryId(String packageName) throws RemoteException;
}
