/*
 * Shared helpers for two private preference files, a size guard for outgoing JSON packets, and
 * reflective class loading and method calls. The preference accessors and the reflection helpers
 * turn failures into a null return, so callers must check for null. trimPacket edits the packet it
 * is given and can clear the analytics store as a side effect.
 */
package app.deviceid;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import logging.MobclickLogger;

import java.lang.reflect.Method;

import org.json.JSONObject;

public abstract class SdkUtils {
    public static final SdkDefaults defaultInstance = new SdkDefaults();

    /**
     * Opens ccg_sp_config_file in mode 0, which is private to the app; a null context or any error
     * yields null.
     */
    public static SharedPreferences getCcgPrefs(Context context) {
        try {
            if (context != null) {
                return context.getSharedPreferences("ccg_sp_config_file", 0);
            } else {
                return null;
            }
        } catch (Throwable th) {
            return null;
        }
    }

    /**
     * Same as getCcgPrefs but for ncc_sp_config_file.
     */
    public static SharedPreferences getNccPrefs(Context context) {
        try {
            if (context != null) {
                return context.getSharedPreferences("ncc_sp_config_file", 0);
            } else {
                return null;
            }
        } catch (Throwable th) {
            return null;
        }
    }

    // Copies content and header without event data; returns null and resets the store when still larger than maxSize.
    public static JSONObject trimPacket(Context context, long maxSize, JSONObject packet) {
        JSONObject result = new JSONObject();

        try {
            // A packet without content returns an empty object and skips the size check.
            if (packet.has("content")) {
                JSONObject ctt = packet.getJSONObject("content");
                if (ctt.has("analytics")) {
                    // analytics is the object held inside packet, so these removals also change
                    // the caller's packet.
                    JSONObject analytics = ctt.getJSONObject("analytics");
                    if (analytics.has("ekv")) {
                        analytics.remove("ekv");
                    }
                    if (analytics.has("gkv")) {
                        analytics.remove("gkv");
                    }
                    if (analytics.has("error")) {
                        analytics.remove("error");
                    }
                    ctt.put("analytics", analytics);
                }
                result.put("content", ctt);
                if (packet.has("header")) {
                    JSONObject header = packet.getJSONObject("header");
                    result.put("header", header);
                }
                // Size is the byte length of the JSON text in the platform default charset.
                if (result.toString().getBytes().length > maxSize) {
                    result = null;
                    // Calls reset, flush, commit and entries.clear on the store in this order
                    // before the null result is returned.
                    AnalyticsStore.getInstance(context);
                    AnalyticsStore.reset();
                    AnalyticsStore.getInstance(context).flush();
                    AnalyticsStore.getInstance(context).commit(true, false);
                    AnalyticsStore.getInstance(context).entries.clear();
                    MobclickLogger.logInfo("MobclickRT", "--->>> u-app packet overload !!! ");
                }
            }
        } catch (Throwable th) {
            // the packet is returned as far as it was built
        }
        return result;
    }

    /**
     * Loads and initializes klass, first through the thread's context class loader and then
     * through this class's own loader; returns null when neither finds it.
     */
    public static Class loadClass(String klass) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = SdkUtils.class.getClassLoader();
        }

        try {
            return Class.forName(klass, true, loader);
        } catch (Throwable e) {
            try {
                return Class.forName(klass, true, SdkUtils.class.getClassLoader());
            } catch (Throwable ignored) {
                return null;
            }
        }
    }

    /**
     * Invokes a method declared directly on klass, since getDeclaredMethod does not find inherited
     * methods, and forces access to non-public ones. obj may be null for a static method. Returns
     * null when the class or method is missing, the method is void, or the invocation throws.
     */
    public static Object callMethod(String klass, String methodName, Class<?>[] paramTypes, Object obj, Object[] args) {
        Method method = null;
        Object result = null;

        if (!TextUtils.isEmpty(klass) && !TextUtils.isEmpty(methodName)) {
            Class<?> clazz;

            clazz = SdkUtils.loadClass(klass);
            if (clazz != null) {
                try {
                    method = clazz.getDeclaredMethod(methodName, paramTypes);
                } catch (Throwable th) {
                    method = null;
                }
            }
        }

        if (method != null) {
            try {
                if (!method.isAccessible()) {
                    method.setAccessible(true);
                }
                result = method.invoke(obj, args);
            } catch (Throwable th2) {
                th2.printStackTrace();
            }
        }

        return result;
    }
}
