/*
 * Static helpers for analytics payloads: time parsing, handing messages to a background dispatch
 * thread, stripping JSON fields, gzip in both directions, byte-wise XOR masking, and building a
 * one-minute session. postToDispatch alone touches the shared static state: it lazily fills
 * cacheMap and creates the thread and its handler, which later calls reuse. The other helpers keep
 * no state, and the compression helpers log failures instead of throwing.
 */
package app.deviceid;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Message;

import dispatch.DispatchHandler;
import support.SizedCache;
import logging.MobclickLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class DispatchUtils {

    public static final SizedCache cache = new SizedCache(25);

    /**
     * Created on the first postToDispatch call. Key 1 holds the shared SdkDefaults instance, which
     * is put only if absent, so it is never replaced.
     */
    public static HashMap cacheMap;

    public static HandlerThread dispatchThread;

    /**
     * Bound to dispatchThread's looper; it stays null until postToDispatch has created the thread.
     */
    public static DispatchHandler dispatchHandler;

    /**
     * Returns epoch milliseconds for text in year-month-day hour:minute form, read in the default
     * locale and time zone. Null, empty or unparsable input returns 0, and SimpleDateFormat.parse
     * ignores any text after a valid prefix.
     */
    public static long parseTime(String timeString) {
        try {
            if (timeString != null) {
                if (!timeString.isEmpty()) {
                    Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).parse(timeString);
                    if (date != null) {
                        return date.getTime();
                    }
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return 0L;
    }

    /**
     * Queues msg for the dispatch thread without blocking. A null context makes the call a no-op,
     * and a failure while creating the thread or sending is swallowed, so the message is then
     * silently dropped.
     */
    public static void postToDispatch(Context context, DispatchMessage msg) {
        final SdkDefaults sdkDefaults = SdkUtils.defaultInstance;

        if (context != null) {
            if (DispatchUtils.cacheMap == null) {
                DispatchUtils.cacheMap = new HashMap();
            }

            Integer key = 1;
            if (!DispatchUtils.cacheMap.containsKey(key)) {
                DispatchUtils.cacheMap.put(key, sdkDefaults);
            }

            // The unlocked check avoids taking the lock on every call, and the check repeated
            // inside the lock stops two callers from each starting a thread.
            if (DispatchUtils.dispatchThread == null || DispatchUtils.dispatchHandler == null) {
                synchronized (DispatchUtils.class) {
                    try {
                        if (DispatchUtils.dispatchThread == null) {
                            DispatchUtils.dispatchThread = new HandlerThread("ck_dispatch");
                            DispatchUtils.dispatchThread.start();
                            if (DispatchUtils.dispatchHandler == null) {
                                DispatchUtils.dispatchHandler = new DispatchHandler(DispatchUtils.dispatchThread.getLooper(), 1);
                            }
                        }
                    } catch (Throwable th) {
                    }
                }
            }

            try {
                if (DispatchUtils.dispatchHandler != null) {
                    // obtainMessage returns a Message already targeted at this handler; a delay of
                    // 0 queues it behind any messages already pending.
                    Message message = DispatchUtils.dispatchHandler.obtainMessage();
                    message.what = 256;
                    message.arg1 = 101;
                    message.obj = msg;
                    DispatchUtils.dispatchHandler.sendMessageDelayed(message, 0L);
                }
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Removes fields from header in place. sessions survives only when keepSessions is true, and
     * absent keys are skipped.
     */
    public static void stripFields(JSONObject header, boolean keepSessions) {
        if (!keepSessions && header.has("sessions")) {
            header.remove("sessions");
        }
        if (header.has("active_user")) {
            header.remove("active_user");
        }
        if (header.has("error")) {
            header.remove("error");
        }
        if (header.has("ekv")) {
            header.remove("ekv");
        }
        if (header.has("gkv")) {
            header.remove("gkv");
        }
        if (header.has("active_user")) {
            header.remove("active_user");
        }
        if (header.has("userlevel")) {
            header.remove("userlevel");
        }

    }

    /**
     * Compresses the bytes in compressed into outputStream. GZIPOutputStream writes its trailer
     * only when finished or closed, so the output is complete only after the finally block hands
     * the stream to SchemeBase.closeQuietly; after an error it may be partial.
     */
    public static void gzip(byte[] compressed, ByteArrayOutputStream outputStream) {
        GZIPOutputStream gZIPOutputStream = null;
        try {
            gZIPOutputStream = new GZIPOutputStream(outputStream);
            gZIPOutputStream.write(compressed);
        } catch (Throwable th) {
            MobclickLogger.logError("MobclickRT", "gzip error: " + th.getMessage());
        } finally {
            SchemeBase.closeQuietly(gZIPOutputStream);
        }
    }

    /**
     * Masks data in place and returns the same array. Each byte is XORed with the key byte at i
     * mod key length and with the low eight bits of i, so with a 4-byte key, index 257 uses key[1]
     * and 257 & 255 = 1. Running it twice with the same key restores the input, and null or empty
     * data or key leaves data untouched.
     */
    public static byte[] xorEncrypt(byte[] data, byte[] key) {
        if (data != null && data.length != 0 && key != null && key.length != 0) {
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) (data[i] ^ key[i % key.length] ^ (i & 255));
            }
        }

        return data;
    }

    /**
     * Returns an array holding one session whose id is the current device ID, starting now and
     * ending 60000 ms (one minute) later. A JSONException leaves the array empty.
     */
    public static org.json.JSONArray buildSessions() {
        JSONArray sessions = new JSONArray();

        try {
            long currentTimeMillis = System.currentTimeMillis();
            JSONObject sessionObject = new JSONObject();

            sessionObject.put("id", AnalyticsListener.getInstance().getDeviceId(AnalyticsListener.getContext(null)));

            sessionObject.put("start_time", currentTimeMillis);
            sessionObject.put("end_time", 60000 + currentTimeMillis);
            sessionObject.put("duration", 60000L);
            sessions.put(sessionObject);
        } catch (JSONException e) {
        }

        return sessions;
    }

    /**
     * Decompresses compressed into outputStream in reads of up to 1024 bytes until end of stream.
     * Corrupt or truncated input is logged, and whatever was decoded before the error stays in
     * outputStream.
     */
    public static void gunzip(byte[] compressed, ByteArrayOutputStream outputStream) {
        GZIPInputStream gZIPInputStream = null;
        try {
            gZIPInputStream = new GZIPInputStream(new ByteArrayInputStream(compressed));
            byte[] buffer = new byte[1024];
            while (true) {
                int count = gZIPInputStream.read(buffer);
                if (count != -1) {
                    outputStream.write(buffer, 0, count);
                } else {
                    return;
                }
            }
        } catch (Throwable th) {
            MobclickLogger.logError("MobclickRT", "unGzip error: " + th.getMessage());
        } finally {
            SchemeBase.closeQuietly(gZIPInputStream);
        }
    }
}
