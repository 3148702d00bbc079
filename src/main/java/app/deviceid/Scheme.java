/*
 * Both directions work on a struct instance supplied by the caller and report failure only as
 * SerializationException.
 */
package app.deviceid;

import org.apache.thrift.protocol.TProtocol;

/**
 * Writes (encode) and reads (decode) one kind of Struct through a protocol.
 */
public interface Scheme {
    void encode(TProtocol protocol, Struct struct) throws SerializationException;

    void decode(TProtocol protocol, Struct struct) throws SerializationException;
}
