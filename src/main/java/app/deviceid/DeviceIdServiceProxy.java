/*
 * Binder proxy for a remote ID service whose call takes no arguments. getId writes only the
 * interface token, transacts code 1 on the stored binder, rethrows any remote exception from the
 * reply and returns its string. Both parcels are recycled in every case.
 */
package app.deviceid;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class DeviceIdServiceProxy implements DeviceIdService {
    /**
     * Assigned by DeviceIdServiceStub.asInterface; getId needs it set first.
     */
    public IBinder remote;

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    public final String getId() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.samsung.android.deviceidservice.IDeviceIdService");
            if (!this.remote.transact(1, data, reply, 0)) {
                // a failed transaction is not handled here
                int unused = DeviceIdServiceStub.TRANSACT_FAILED;
            }
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
