/*
 * Abstract binder base for the supplier interface, holding a DEFAULT_CODE constant set to 0.
 */
package app.deviceid;

import android.os.Binder;

public abstract class IdsSupplierStub extends Binder implements IdsSupplier {

    public static final int DEFAULT_CODE;

    static {
        int code = 0;
        DEFAULT_CODE = code;
    }
}
