/*
 * Holds one shared BufferLists whose three lists are created empty when the class loads.
 */
package app.deviceid;

import java.util.ArrayList;

public abstract class PayloadBuffers {
    public static final BufferLists lists = new BufferLists();

    static {
        lists.first = new ArrayList();
        lists.second = new ArrayList();
        lists.third = new ArrayList();
    }
}
