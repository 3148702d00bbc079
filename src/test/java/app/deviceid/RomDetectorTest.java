/*
 * Tests RomDetector with system properties and the Build brand replaced through Robolectric.
 * Detection picks a ROM name and version from the property that matches the brand, falling back to
 * Android and the release version. Its SQLite helpers run on an in-memory database, and deleting
 * the legacy database also starts the SDK core. Its HostnameVerifier is one shared instance that
 * defers to the current platform default.
 */
package app.deviceid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import java.io.File;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.HostnameVerifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

/** RomDetector's ROM detection, its SQLite helpers and its host name verifier. */
@RunWith(RobolectricTestRunner.class)
public class RomDetectorTest {

    /**
     * Build.BRAND is a static final field, so reflection sets it before each detection.
     */
    static void detect(String brand) {
        ReflectionHelpers.setStaticField(Build.class, "BRAND", brand);
        RomDetector.detectRom();
    }

    @Test
    public void detectRomNamesTheRomOfTheBrand() {
        // Every ROM property is set up front, so only the brand decides which one is read.
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V14");
        ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_13");
        ShadowSystemProperties.override("ro.rom.version", "");
        ShadowSystemProperties.override("ro.build.version.oplusrom", "V13.1");
        detect("Xiaomi");
        assertEquals("MIUI", RomDetector.romName);
        assertEquals("V14", RomDetector.romVersion);
        detect("HUAWEI");
        assertEquals("EMUI", RomDetector.romName);
        assertEquals("EmotionUI_13", RomDetector.romVersion);
        // The brand with a space still maps to the oplusrom property's ROM.
        detect("One Plus");
        assertEquals("ColorOS", RomDetector.romName);
        assertEquals("V13.1", RomDetector.romVersion);
        // A brand with no known ROM falls back to the name Android and the platform release.
        detect("google");
        assertEquals("Android", RomDetector.romName);
        assertEquals(Build.VERSION.RELEASE, RomDetector.romVersion);
        // getSystemProperty returns the overridden value directly.
        assertEquals("V14", RomDetector.getSystemProperty("ro.miui.ui.version.name"));
    }

    @Test
    public void sqliteHelpersOnARealDatabase() {
        // create(null) opens a memory-only database, so nothing touches disk.
        SQLiteDatabase database = SQLiteDatabase.create(null);
        database.execSQL("create table events (id INTEGER)");
        database.execSQL("create table plain (id INTEGER)");
        // Surrounding spaces are trimmed, and a missing or null name gives false rather than an
        // error.
        assertTrue(RomDetector.tableExists(" events ", database));
        assertFalse(RomDetector.tableExists("missing", database));
        assertFalse(RomDetector.tableExists(null, database));
        // Looks for an __av column. A table without one, or a missing table, gives false.
        assertFalse(RomDetector.hasAvColumn(database, "plain"));
        RomDetector.addTextColumn(database, "events", "__av");
        assertTrue(RomDetector.hasAvColumn(database, "events"));
        assertFalse(RomDetector.hasAvColumn(database, "missing"));
    }

    @Test
    public void deleteLegacyDatabaseDeletesItAndStartsTheCore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An empty file at the legacy name is enough to observe the deletion.
        File legacy = app.getDatabasePath(DatabaseConfig.databaseName);
        legacy.getParentFile().mkdirs();
        assertTrue(legacy.createNewFile());
        // Besides deleting the file, the call stores the context, starts the core and registers
        // the application with the lifecycle tracker.
        RomDetector.deleteLegacyDatabase(app);
        assertFalse(legacy.exists());
        assertSame(app, ContextStore.appContext);
        assertTrue(SdkCore.instance.started);
        assertSame(app, LifecycleTracker.application);
    }

    @Test
    public void theHostnameVerifierIsOneAndVerifiesAsThePlatform() {
        // Returns the same object every time.
        assertSame(RomDetector.getHostnameVerifier(), RomDetector.getHostnameVerifier());
        HostnameVerifier platform = HttpsURLConnection.getDefaultHostnameVerifier();
        // The default is replaced after the verifier already exists, yet the verifier follows it,
        // so it must look the default up at verify time.
        HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> host.equals("ok.example"));
        try {
            assertTrue(RomDetector.getHostnameVerifier().verify("ok.example", null));
            assertFalse(RomDetector.getHostnameVerifier().verify("other.example", null));
        } finally {
            // Restored in finally so other tests keep the platform verifier.
            HttpsURLConnection.setDefaultHostnameVerifier(platform);
        }
    }
}
