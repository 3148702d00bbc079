/*
 * Checks the Binder proxies for the vendor device-id services against in-process Binders made by
 * vendor(), which play the remote side. Each test hands such a Binder to a stub's asInterface, or
 * assigns it to IdsSupplierProxy.remote, and calls the proxy method. It then checks what the reply
 * parcel turns into: an id string, a rethrown exception, or the local object itself.
 */
package app.deviceid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The vendor device-id services over Binder; a Binder of the test's own plays each service. */
@RunWith(RobolectricTestRunner.class)
public class VendorIdServicesTest {

    /** Answers code with the id (and the package it was sent), or with a remote error. */
    static Binder vendor(String token, int code, boolean withPackage, RuntimeException error) {
        return new Binder() {
            @Override
            protected boolean onTransact(int transaction, Parcel data, Parcel reply, int flags) {
                // enforceInterface throws when the proxy wrote a different token first, so a proxy
                // with the wrong descriptor fails the test instead of getting an answer.
                data.enforceInterface(token);
                if (transaction != code) {
                    // Returning false reports an unknown transaction code, so a proxy that sends
                    // the wrong code gets no reply written.
                    return false;
                }
                if (error != null) {
                    reply.writeException(error);
                } else {
                    reply.writeNoException();
                    // The id encodes the code and, when withPackage is set, the string the proxy
                    // wrote after the token; for code 2 and package p the reply reads "id-2:p".
                    reply.writeString("id-" + code + (withPackage ? ":" + data.readString() : ""));
                }
                return true;
            }
        };
    }

    @Test
    public void proxiesSendTheirTokenAndAnswerTheReply() throws Exception {
        IBinder manager = vendor("com.coolpad.deviceidsupport.IDeviceIdManager", 2, true, null);
        assertEquals("id-2:com.android.hear.music", DeviceIdManagerStub.asInterface(manager).queryId("com.android.hear.music"));
        IBinder service = vendor("com.samsung.android.deviceidservice.IDeviceIdService", 1, false, null);
        assertEquals("id-1", DeviceIdServiceStub.asInterface(service).getId());
        IdsSupplierProxy supplier = new IdsSupplierProxy();
        // IdsSupplierProxy is wired by assigning its remote field rather than through an
        // asInterface call.
        supplier.remote = vendor("com.android.creator.IdsSupplier", 3, false, null);
        assertEquals("id-3", supplier.getSupplierId());
    }

    @Test
    public void aRemoteErrorIsRethrown() throws Exception {
        IBinder service = vendor("com.samsung.android.deviceidservice.IDeviceIdService", 1, false, new SecurityException("denied"));
        try {
            // The exception written into the reply parcel is expected to come back out of the
            // proxy call with its type and message intact.
            DeviceIdServiceStub.asInterface(service).getId();
            fail();
        } catch (SecurityException expected) {
            assertEquals("denied", expected.getMessage());
        }
    }

    @Test
    public void asInterfaceGivesTheLocalObject() {
        DeviceIdManagerStub local = new DeviceIdManagerStub() {
            {
                attachInterface(this, "com.coolpad.deviceidsupport.IDeviceIdManager");
            }

            @Override
            public String queryId(String packageName) {
                return "local";
            }

            @Override
            public IBinder asBinder() {
                return this;
            }
        };
        // A Binder that attached itself under the manager's token is returned as it is, a plain
        // Binder with nothing attached is wrapped in a DeviceIdServiceProxy, and null gives null.
        assertSame(local, DeviceIdManagerStub.asInterface(local));
        assertTrue(DeviceIdServiceStub.asInterface(new Binder()) instanceof DeviceIdServiceProxy);
        assertEquals(null, DeviceIdManagerStub.asInterface(null));
    }
}
