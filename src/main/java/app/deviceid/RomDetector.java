/*
 * Gathers device-platform helpers in one class. detectRom maps the build brand to a ROM family,
 * reads that family's version from system properties through getSystemProperty, and stores the
 * result in the static romName and romVersion, which stay empty until it runs. The database
 * helpers inspect and extend SQLite tables, and another helper removes a legacy database before
 * starting SdkCore. As a Scheme, each instance's type picks the struct class that encode and
 * decode cast their argument to.
 */
package app.deviceid;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.BitSet;

import javax.net.ssl.HostnameVerifier;

import app.identity.Bundle2;
import app.identity.IdSnapshot;
import app.identity.IdTracking;
import app.identity.ImprintValue;
import app.identity.Response;
import app.identity.Timestamped;
import org.apache.thrift.protocol.TProtocol;

public final class RomDetector implements Scheme {
    // ROM name and version
    public static String romName = "";
    public static String romVersion = "";
    public static HostnameVerifierImpl hostnameVerifier = null;

    /**
     * Selects the struct class: 0 is Record, 1 is Response, 2 is Timestamped, 3 is IdSnapshot, 4
     * is IdTracking, 5 is Bundle2, and any other value is ImprintValue.
     */
    public final int type;

    public RomDetector(int i) {
        this.type = i;
    }

    /**
     * Builds the verifier with argument 1 on the first call and returns that same instance on
     * later calls.
     */
    public static HostnameVerifier getHostnameVerifier() {
        if (hostnameVerifier == null) {
            hostnameVerifier = new HostnameVerifierImpl(1);
        }
        return hostnameVerifier;
    }

    /**
     * Does nothing for a null context. Otherwise it deletes the database file named by
     * DatabaseConfig, stores the application context in ContextStore only when none is set yet,
     * and then starts SdkCore. Any throwable is swallowed, so an exception before start() also
     * skips the start.
     */
    public static void deleteLegacyDatabase(Context context) {
        if (context != null) {
            try {
                File databasePath = context.getDatabasePath(DatabaseConfig.databaseName);
                if (databasePath != null && databasePath.exists()) {
                    databasePath.delete();
                }
                if (ContextStore.appContext == null) {
                    ContextStore.appContext = context.getApplicationContext();
                }
                SdkCore.instance.start();
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Table and column are concatenated unquoted, so both must be valid SQL identifiers; execSQL
     * throws SQLException if the column already exists or the table is missing.
     */
    public static void addTextColumn(SQLiteDatabase database, String table, String column) {
        database.execSQL("alter table " + table + " add " + column + " TEXT");
    }

    /**
     * Reports whether the table has an "__av" column; any query failure, such as a missing table,
     * counts as false.
     */
    public static boolean hasAvColumn(SQLiteDatabase database, String table) {
        Cursor query = null;
        boolean found = false;
        try {
            // Limit "0" returns no rows, yet the cursor still carries the column names, so the
            // check reads the schema without loading data.
            query = database.query(table, null, null, null, null, null, null, "0");
            if (query != null && query.getColumnIndex("__av") != -1) {
                found = true;
            }
        } catch (Exception e) {
            found = false;
        } finally {
            if (query != null && !query.isClosed()) {
                query.close();
            }

        }
        return found;
    }

    /**
     * Counts sqlite_master entries of type table whose name equals the trimmed argument, so
     * surrounding spaces are ignored. A null name or any query error returns false, and the cursor
     * is closed in finally.
     */
    public static boolean tableExists(String remoteTName, SQLiteDatabase database) {
        Cursor sqliteMaster = null;
        boolean exist = false;
        try {
            sqliteMaster = database.query("sqlite_master", new String[]{"count(*)"},
                    "type=? and name=?", new String[]{"table", remoteTName.trim()}, null,
                    null, null, null);
            if (sqliteMaster.moveToNext()) if (sqliteMaster.getInt(0) > 0) exist = true;
        } catch (Exception e) {
            return false;
        } finally {
            if (sqliteMaster != null) sqliteMaster.close();
        }
        return exist;
    }

    /**
     * Reads a system property by calling the hidden SystemProperties.get(String) through
     * reflection. The class object is passed as the receiver, which a static method ignores, and
     * any failure yields null, which detectRom may store as the version.
     */
    public static String getSystemProperty(String key) {
        try {
            Class<?> aClass = Class.forName("android.os.SystemProperties");
            // 通过反射调用get方法
            Method method = aClass.getDeclaredMethod("get", String.class);
            return (String) method.invoke(aClass, key);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Sets romName and romVersion from the brand. If anything throws, the outer catch keeps
     * whatever values the fields held before, which start as empty strings.
     */
    public static void detectRom() {
        String romFamily;
        String brand = Build.BRAND;
        try {
            if (!TextUtils.isEmpty(brand)) {
                // Spaces are removed and case is folded, so a brand reported as "my brand" is
                // matched as "MYBRAND". A null or empty brand becomes "" and falls to the generic
                // family.
                brand = brand.replaceAll(" ", "").toUpperCase();
            } else {
                brand = "";
            }
            // Each case compares the hash first and then confirms with equals, since different
            // strings can share a hash; a hash match with other text still lands on the generic
            // family. Two pairs of brands map to a shared family.
            switch (brand.hashCode()) {
                case -1881642058:
                    if (brand.equals("REALME")) {
                        romFamily = "ColorOS";
                        break;
                    }
                    romFamily = "Android";
                    break;
                case -1706170181:
                    if (brand.equals("XIAOMI")) {
                        romFamily = "MIUI";
                        break;
                    }
                    romFamily = "Android";
                    break;
                case -602397472:
                    if (brand.equals("ONEPLUS")) {
                        romFamily = "HydrogenOS";
                        break;
                    }
                    romFamily = "Android";
                    break;
                case 2432928:
                    if (brand.equals("OPPO")) {
                        romFamily = "ColorOS";
                        break;
                    }
                    romFamily = "Android";
                    break;
                case 2634924:
                    if (brand.equals("VIVO")) {
                        romFamily = "Funtouch";
                        break;
                    }
                    romFamily = "Android";
                    break;
                case 68924490:
                    if (brand.equals("HONOR")) {
                        romFamily = "MagicUI";
                        break;
                    }
                    romFamily = "Android";
                    break;
                case 77852109:
                    if (brand.equals("REDMI")) {
                        romFamily = "MIUI";
                        break;
                    }
                    romFamily = "Android";
                    break;
                case 2141820391:
                    if (brand.equals("HUAWEI")) {
                        romFamily = "EMUI";
                        break;
                    }
                    romFamily = "Android";
                    break;
                default:
                    romFamily = "Android";
                    break;
            }
            // Each family returns as soon as its name and version are set, so later checks run
            // only for families not yet handled.
            if (romFamily.equals("MIUI")) {
                romName = "MIUI";
                romVersion = getSystemProperty("ro.miui.ui.version.name");
                return;
            }
            if (romFamily.equals("MagicUI")) {
                // A non-empty magic-version property decides the name here; otherwise the same
                // name and version property as the fallback at the end of the method are used.
                if (!TextUtils.isEmpty(getSystemProperty("ro.build.version.magic"))) {
                    romName = "MagicUI";
                    romVersion = getSystemProperty("ro.build.version.magic");
                    return;
                }
                romName = "EMUI";
                romVersion = getSystemProperty("ro.build.version.emui");
                return;
            }
            if (!romFamily.equals("EMUI")) {
                if (romFamily.equals("Funtouch")) {
                    romName = "Funtouch";
                    romVersion = getSystemProperty("ro.vivo.os.version");
                    return;
                }
                if (romFamily.equals("ColorOS")) {
                    romName = "ColorOS";
                    romVersion = getSystemProperty("ro.build.version.opporom");
                    return;
                }
                if (romFamily.equals("HydrogenOS")) {
                    romName = "HydrogenOS";
                    // When this property is empty, the name switches to the family shared by two
                    // other brands and the version comes from a second property, which is stored
                    // even if empty or null.
                    String versionProperty = getSystemProperty("ro.rom.version");
                    if (TextUtils.isEmpty(versionProperty)) {
                        romName = "ColorOS";
                        versionProperty = getSystemProperty("ro.build.version.oplusrom");
                    }
                    romVersion = versionProperty;
                    return;
                }
                if (romFamily.equals("Android")) {
                    romName = "Android";
                    // The generic family reports the platform release string from
                    // Build.VERSION.RELEASE, for example "13".
                    romVersion = Build.VERSION.RELEASE;
                    return;
                }
                return;
            }
            // Huawei devices report a non-empty OS brand when running HarmonyOS
            boolean harmonyOs = false;
            // A missing vendor class or method, or a null or empty brand returned by it, leaves
            // the flag false and selects the fallback branch.
            try {
                Class<?> cls = Class.forName("com.huawei.system.BuildEx");
                harmonyOs = !TextUtils.isEmpty((String) cls.getMethod("getOsBrand", new Class[0]).invoke(cls, new Object[0]));
            } catch (Throwable ignored) {
            }
            if (harmonyOs) {
                romVersion = getSystemProperty("hw_sc.build.platform.version");
                romName = "HarmonyOS";
            } else {
                romName = "EMUI";
                romVersion = getSystemProperty("ro.build.version.emui");
            }
        } catch (Throwable ignored) {
        }
    }

    // Any non-null protocol is rejected with a ClassCastException.
    @Override
    public final void encode(TProtocol protocol, Struct s) {
        // Each type value casts the struct to its class before anything else, so a struct of the
        // wrong class fails the cast with ClassCastException before the protocol is examined.
        if (type != 0) {
            if (type != 1) {
                if (type != 2) {
                    if (type != 3) {
                        if (type != 4) {
                            if (type != 5) {
                                ImprintValue structObj = (ImprintValue) s;
                                if (protocol == null) {
                                    // Optional-field flags: bit 0 is set when a value is present,
                                    // bit 1 when the first isset bit is on, and bit 2 when guid is
                                    // non-null.
                                    BitSet optionals = new BitSet();
                                    if (structObj.hasValue()) {
                                        optionals.set(0);
                                    }
                                    if (BitUtil.isBitSet(structObj.__isset_bitfield, 0)) {
                                        optionals.set(1);
                                    }
                                    if (structObj.guid != null) {
                                        optionals.set(2);
                                    }
                                    throw null;
                                } else {
                                    throw new ClassCastException();
                                }
                            } else {
                                Bundle2 structObj2 = (Bundle2) s;
                                if (protocol == null) {
                                    structObj2.items.size();
                                    throw null;
                                } else {
                                    throw new ClassCastException();
                                }
                            }
                        } else {
                            IdTracking structObj3 = (IdTracking) s;
                            if (protocol == null) {
                                structObj3.snapshots.size();
                                throw null;
                            } else {
                                throw new ClassCastException();
                            }
                        }
                    } else {
                        IdSnapshot structObj4 = (IdSnapshot) s;
                        throw new ClassCastException();
                    }
                } else {
                    Timestamped structObj5 = (Timestamped) s;
                    throw new ClassCastException();
                }
            } else {
                Response structObj6 = (Response) s;
                throw new ClassCastException();
            }
        } else {
            Record structObj7 = (Record) s;
            throw new ClassCastException();
        }
    }

    // Every protocol is rejected once the struct type has been checked.
    @Override
    public final void decode(TProtocol protocol, Struct struct) {
        // The default branch covers every type above 5 and every negative type.
        switch (type) {
            case 0: {
                Record record = (Record) struct;
                throw new ClassCastException();
            }
            case 1: {
                Response response = (Response) struct;
                throw new ClassCastException();
            }
            case 2: {
                Timestamped timestamped = (Timestamped) struct;
                throw new ClassCastException();
            }
            case 3: {
                IdSnapshot idSnapshot = (IdSnapshot) struct;
                throw new ClassCastException();
            }
            case 4: {
                IdTracking idTracking = (IdTracking) struct;
                throw new ClassCastException();
            }
            case 5: {
                Bundle2 bundle2 = (Bundle2) struct;
                throw new ClassCastException();
            }
            default: {
                ImprintValue imprintValue = (ImprintValue) struct;
                throw new ClassCastException();
            }
        }
    }
}
