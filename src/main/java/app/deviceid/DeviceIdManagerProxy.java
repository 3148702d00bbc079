/*
 * Binder proxy that sends a package name to a remote service and returns the string it replies
 * with. queryId writes the interface token and the name, transacts code 2 on the stored binder,
 * rethrows any remote exception from the reply, and recycles both parcels in every case.
 */
package app.deviceid;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class DeviceIdManagerProxy implements DeviceIdManager {
    /**
     * Assigned by DeviceIdManagerStub.asInterface right after construction; queryId needs it set
     * first.
     */
    public IBinder remote;

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    public final String queryId(String packageName) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.coolpad.deviceidsupport.IDeviceIdManager");
            data.writeString(packageName);
            if (!this.remote.transact(2, data, reply, 0)) {
                // a failed transaction is not handled here
                int unused = DeviceIdManagerStub.TRANSACT_FAILED;
            }
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
