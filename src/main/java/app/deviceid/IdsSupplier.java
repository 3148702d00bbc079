/*
 * Binder interface with one remote call that returns a supplier id string.
 */
package app.deviceid;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * A vendor's id supplier service (token com.android.creator.IdsSupplier).
 */
public interface IdsSupplier extends IInterface {
    String getSupplierId() throws RemoteException;
}
