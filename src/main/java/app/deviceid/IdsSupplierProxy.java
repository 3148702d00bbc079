/*
 * Client side of a binder interface. getSupplierId sends transaction code 3 with the interface
 * token to the remote binder and reads back a string, rethrowing any exception the remote side
 * wrote into the reply.
 */
package app.deviceid;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class IdsSupplierProxy implements IdsSupplier {

    public IBinder remote;

    @Override
    public final IBinder asBinder() {
        return remote;
    }

    public final String getSupplierId() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.android.creator.IdsSupplier");
            if (!remote.transact(3, data, reply, 0)) {
                int code = IdsSupplierStub.DEFAULT_CODE;
            }
            reply.readException();
            return reply.readString();
        } finally {
            // Both parcels go back to the pool in finally, even when transact or a read throws.
            reply.recycle();
            data.recycle();
        }
    }
}
