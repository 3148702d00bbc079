/*
 * Plain holder of three untyped lists, with no behaviour of its own.
 */
package app.deviceid;

import java.util.List;

/**
 * Three payload lists shared across the process (PayloadBuffers).
 */
public final class BufferLists {
    public List first;
    public List second;
    public List third;
}
