/*
 * Covers the packet helpers on small inputs. These include a gzip round trip, an XOR pass undone
 * by a second pass, header fields stripped, analytics packets trimmed to a size limit, time
 * strings parsed and sessions built. They also include classes and static methods called by name,
 * plus two extra preference files. The last test shows how ActionRequest's conditions decide
 * whether it serializes at all.
 */
package app.deviceid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.AppContextHolder;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prefs.PrefsHelper;

/** The SDK's packet helpers (DispatchUtils, SdkUtils) and ActionRequest. */
@RunWith(RobolectricTestRunner.class)
public class SdkHelpersTest {
    final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void gzipRoundTripsAndXorTwiceRestores() {
        // Twenty repeats make the input redundant enough for gzip to shrink it.
        byte[] data = "{\"header\":{},\"content\":{}}".repeat(20).getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        DispatchUtils.gzip(data, zipped);
        assertTrue(zipped.size() < data.length);
        ByteArrayOutputStream unzipped = new ByteArrayOutputStream();
        DispatchUtils.gunzip(zipped.toByteArray(), unzipped);
        assertArrayEquals(data, unzipped.toByteArray());

        // All zeros, so one pass leaves the mask itself and a second pass must bring every byte
        // back to zero.
        byte[] copy = new byte[300];
        byte[] key = {1, 2, 3, 4};
        // The return value is ignored because the pass changes the array in place, which the later
        // check relies on.
        DispatchUtils.xorEncrypt(copy, key);
        // index 300 uses key[0] and the index's low byte 44
        assertEquals((byte) (1 ^ 44), DispatchUtils.xorEncrypt(new byte[301], key)[300]);
        assertArrayEquals(new byte[300], DispatchUtils.xorEncrypt(copy, key));
    }

    @Test
    public void stripFieldsAndTrimPacket() throws Exception {
        JSONObject header = new JSONObject().put("sessions", 1).put("ekv", 2).put("gkv", 3).put("error", 4)
                .put("active_user", 5).put("userlevel", 6).put("appkey", "k");
        // true drops ekv, gkv, error, active_user and userlevel but keeps sessions; false drops
        // sessions too. appkey stays either way.
        DispatchUtils.stripFields(header, true);
        assertEquals("{\"sessions\":1,\"appkey\":\"k\"}", header.toString());
        DispatchUtils.stripFields(header, false);
        assertEquals("{\"appkey\":\"k\"}", header.toString());

        JSONObject packet = new JSONObject("{\"header\":{\"id\":1},\"content\":{\"analytics\":{\"ekv\":[1],\"gkv\":[2],\"error\":[3],\"sessions\":[4]}}}");
        // Under a limit of 1000, only sessions survive in the analytics content, and an empty
        // packet stays empty.
        JSONObject trimmed = SdkUtils.trimPacket(context, 1000, packet);
        assertEquals("{\"content\":{\"analytics\":{\"sessions\":[4]}},\"header\":{\"id\":1}}", trimmed.toString());
        assertEquals(0, SdkUtils.trimPacket(context, 1000, new JSONObject()).length());

        AnalyticsStore store = AnalyticsStore.getInstance(context);
        store.record(107, "analytics", "pending");
        // A limit of 10 cannot hold even the trimmed packet. It returns null and empties both the
        // store's entries and the PENDING preference.
        assertNull(SdkUtils.trimPacket(context, 10, packet));
        assertTrue(store.entries.isEmpty());
        assertEquals("[]", PrefsHelper.getPreferences(context).getString(AnalyticsStore.PENDING, null));
    }

    @Test
    public void parseTimeAndBuildSessions() throws Exception {
        long expected = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).parse("2026-12-16 05:30").getTime();
        // The expected value is built with the same pattern and default locale. Unparsable or null
        // text gives 0.
        assertEquals(expected, DispatchUtils.parseTime("2026-12-16 05:30"));
        assertEquals(0L, DispatchUtils.parseTime("yesterday"));
        assertEquals(0L, DispatchUtils.parseTime(null));

        // buildSessions takes its context from this holder.
        AppContextHolder.instance.appContext = context;
        JSONObject session = DispatchUtils.buildSessions().getJSONObject(0);
        // The session id is the device id, 36 characters long, and the session spans exactly 60000
        // ms.
        assertEquals(AnalyticsListener.getInstance().getDeviceId(context), session.getString("id"));
        assertEquals(36, session.getString("id").length());
        assertEquals(60000L, session.getLong("duration"));
        assertEquals(session.getLong("start_time") + 60000L, session.getLong("end_time"));
    }

    /**
     * A static target for callMethod, which calls it by class and method name.
     */
    static String echo(String value) {
        return "echo " + value;
    }

    @Test
    public void reflectionHelpersAndPreferences() {
        assertSame(SdkHelpersTest.class, SdkUtils.loadClass("app.deviceid.SdkHelpersTest"));
        assertNull(SdkUtils.loadClass("app.deviceid.Missing"));
        // A null target makes the call static. A wrong parameter type or an empty class name gives
        // null instead of an exception.
        assertEquals("echo x", SdkUtils.callMethod("app.deviceid.SdkHelpersTest", "echo", new Class<?>[]{String.class}, null, new Object[]{"x"}));
        assertNull(SdkUtils.callMethod("app.deviceid.SdkHelpersTest", "echo", new Class<?>[]{Integer.class}, null, new Object[]{1}));
        assertNull(SdkUtils.callMethod("", "echo", new Class<?>[0], null, new Object[0]));

        // Each accessor opens its own named file, as reading back through the plain context shows,
        // and a null context gives null.
        SdkUtils.getCcgPrefs(context).edit().putString("k", "ccg").commit();
        SdkUtils.getNccPrefs(context).edit().putString("k", "ncc").commit();
        assertEquals("ccg", context.getSharedPreferences("ccg_sp_config_file", 0).getString("k", null));
        assertEquals("ncc", context.getSharedPreferences("ncc_sp_config_file", 0).getString("k", null));
        assertNull(SdkUtils.getCcgPrefs(null));
    }

    @Test
    public void actionRequestToJsonUnlessAConditionBlocks() throws Exception {
        ActionRequest request = new ActionRequest();
        request.actionName = "upload";
        // A mutable list, because a second condition is added later.
        request.conditions = new ArrayList<>(List.of(new ActionCondition(false)));
        // With only the false condition, the request serializes with delay 0.
        assertEquals("{\"actionName\":\"upload\",\"delay\":0}", request.toJson().toString());
        // Adding a condition built with true makes toJson return null, and so does a null list.
        request.conditions.add(new ActionCondition(true));
        assertNull(request.toJson());
        request.conditions = null;
        assertNull(request.toJson());
    }
}
