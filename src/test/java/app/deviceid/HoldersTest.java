/*
 * Checks that several holders copy config and preference values once, when their classes load. The
 * inputs are stored first, and activity setup or Class.forName then triggers the loading, so the
 * assertions show what was captured at that moment.
 */
package app.deviceid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.hear.music.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prefs.PrefsHelper;
import settings.CacheSettings;
import util.KeyRegistry;

/** The holders that read their values when their class loads (this class runs in its own JVM). */
@RunWith(RobolectricTestRunner.class)
public class HoldersTest {

    @Test
    public void holdersReadTheirValuesAtClassLoad() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConfigValues.values.put("zc", "zc-value");
        ConfigValues.values.put("pi_sw", "on");
        // Written with commit, so the values are in place before any holder reads them.
        PrefsHelper.getPreferences(context).edit().putString("cache_domain", "cdn.example")
                .putString("fs_lc_tl_uapp", "{\"interval\":30}").putLong("thtstart", 5L).putInt("gkvc", 2).putInt("ekvc", 3).commit();
        Robolectric.buildActivity(MainActivity.class).setup();

        assertEquals("zc-value", ConfigKeys.configKeyA);
        // Changing the source afterwards has no effect, because the value was copied at load.
        ConfigValues.values.put("zc", "later");
        assertEquals("zc-value", ConfigKeys.configKeyA);
        assertEquals("on", ConfigKeys.configKeyD);
        // A key that was never stored stays null.
        assertEquals(null, ConfigKeys.configKeyB);

        // Forces StartupTracker's static initializer to run. The expected counts show that some
        // keys are registered repeatedly.
        Class.forName(StartupTracker.class.getName());
        assertEquals(13, (int) KeyRegistry.counts.get("66946"));
        assertEquals(11, (int) KeyRegistry.counts.get("67310"));
        assertEquals(1, (int) KeyRegistry.counts.get("67322"));
        assertEquals(17, KeyRegistry.counts.size());

        // The three payload lists start empty.
        assertTrue(PayloadBuffers.lists.first.isEmpty() && PayloadBuffers.lists.second.isEmpty() && PayloadBuffers.lists.third.isEmpty());
        assertEquals("", SharedState.state.label);

        // Loading this class copies the stored cache_domain into CacheSettings.cacheDomain.
        Class.forName(CacheDomainConfig.class.getName());
        assertEquals("cdn.example", CacheSettings.cacheDomain);

        // The fs_lc_tl_uapp JSON is both parsed and flattened into values.
        assertEquals(30, FsConfigHolder.config.cachedJson.getInt("interval"));
        assertEquals(30, FsConfigHolder.config.values.get("interval"));

        // thtstart, gkvc and ekvc feed the stats state, which also gets a worker.
        assertEquals(5L, StatsState.getInstance(context).thtStart);
        assertEquals(2, StatsHolder.state.gkCount);
        assertEquals(3, StatsHolder.state.ekCount);
        assertNotNull(StatsHolder.state.worker);
    }
}
