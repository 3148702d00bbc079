/*
 * Checks the identity structs in three ways: their toString output, the name lookup maps on their
 * field enums, and writing through writeTo into a Thrift simple-JSON protocol over an in-memory
 * buffer. The expected strings show which fields are left out when unset.
 */
package app.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import app.deviceid.HeaderField;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.thrift.protocol.TSimpleJSONProtocol;
import org.apache.thrift.transport.TMemoryBuffer;
import org.junit.Test;

/** The identity structs: toString, the field enums' wire names, and writing through the scheme. */
public class IdentityStructsTest {

    /**
     * Builds an IdSnapshot with all three fields set, so tests can compare it against its printed
     * and serialized forms.
     */
    static IdSnapshot snapshot(String identity, long ts, int version) {
        IdSnapshot snapshot = new IdSnapshot();
        snapshot.identity = identity;
        snapshot.ts = ts;
        snapshot.version = version;
        return snapshot;
    }

    @Test
    public void toStringShowsTheSetFields() {
        // Primitive fields print their zero values even when never assigned, while the unset
        // string field prints as null.
        assertEquals("IdSnapshot(identity:null, ts:0, version:0)", new IdSnapshot().toString());
        assertEquals("IdSnapshot(identity:abc, ts:5, version:2)", snapshot("abc", 5, 2).toString());
        IdTracking tracking = new IdTracking();
        tracking.checksum = "abc";
        assertEquals("IdTracking(snapshots:null, checksum:abc)", tracking.toString());
        tracking.journals = new ArrayList();
        // journals is left out of the text while null and appears once assigned, even as an empty
        // list; snapshots and checksum print either way.
        assertEquals("IdTracking(snapshots:null, journals:[], checksum:abc)", tracking.toString());
        ImprintValue imprint = new ImprintValue();
        imprint.ts = 5;
        assertEquals("ImprintValue(ts:5, guid:null)", imprint.toString());
        imprint.value = "v";
        imprint.guid = "g";
        // value is omitted while null, but guid prints as null in the earlier check, so only value
        // is treated as optional by toString.
        assertEquals("ImprintValue(value:v, ts:5, guid:g)", imprint.toString());
    }

    @Test
    public void wireNamesFindTheirFields() {
        assertSame(IdentityField.TS, IdentityField.keyLookup.get("ts"));
        assertSame(TrackingField.CHECKSUM, TrackingField.keyLookup.get("checksum"));
        assertSame(ImprintValueField.GUID, ImprintValueField.keyLookup.get("guid"));
        assertSame(IdChangeField.OLD_ID, IdChangeField.keyLookup.get("old_id"));
        assertSame(HeaderField.SERIAL_NUM, HeaderField.keyMap.get("serial_num"));
        // Lookups are case sensitive: "TS" finds nothing although "ts" finds IdentityField.TS.
        assertNull(IdentityField.keyLookup.get("TS"));
        assertNull(HeaderField.keyMap.get("unknown"));
    }

    @Test
    public void writeToWritesTheStructThroughTheStandardScheme() throws Exception {
        IdTracking tracking = new IdTracking();
        tracking.snapshots = new HashMap();
        tracking.snapshots.put("imei", snapshot("abc", 5, 2));
        tracking.checksum = "sum";
        TMemoryBuffer buffer = new TMemoryBuffer(256);
        tracking.writeTo(new TSimpleJSONProtocol(buffer));
        // The unset journals list is skipped in the output, and the snapshot map is written as a
        // JSON object under its string key.
        assertEquals("{\"snapshots\":{\"imei\":{\"identity\":\"abc\",\"ts\":5,\"version\":2}},\"checksum\":\"sum\"}", buffer.toString(StandardCharsets.UTF_8));

        tracking.journals = new ArrayList();
        ImprintValue journal = new ImprintValue();
        journal.ts = 7;
        tracking.journals.add(journal);
        buffer = new TMemoryBuffer(256);
        tracking.writeTo(new TSimpleJSONProtocol(buffer));
        // The journal holds only ts, so its null value and guid are left out when written, unlike
        // toString, which prints guid as null.
        assertEquals("{\"snapshots\":{\"imei\":{\"identity\":\"abc\",\"ts\":5,\"version\":2}},\"journals\":[{\"ts\":7}],\"checksum\":\"sum\"}",
                buffer.toString(StandardCharsets.UTF_8));
        try {
            // A null protocol is expected to fail with NullPointerException rather than be
            // ignored.
            tracking.writeTo(null);
            fail();
        } catch (NullPointerException expected) {
        }
    }
}
