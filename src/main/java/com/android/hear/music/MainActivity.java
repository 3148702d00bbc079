/*
 * Hosts the Flutter UI and the native side of its platform channels. configureFlutterEngine binds
 * one ChannelHandler per CHANNELS entry by index. It also creates the AudioMetadataBridge, which
 * onActivityResult serves when a write-consent or picture-pick screen returns. The public helpers
 * for equalizer setup, MediaStore queries, HTTP requests and library saves run on the calling
 * thread. The bridge is given the shared cached ioExecutor for its background work. Audio effect
 * objects stay in fields until releaseAudioEffects or the next getEqualizerInfo frees them.
 */
package com.android.hear.music;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import app.deviceid.RomDetector;
import app.ixnofen.ActionTask;
import app.ixnofen.AudioMetadataBridge;
import app.ixnofen.AudioWriteTask;
import app.ixnofen.ChannelHandler;
import app.ixnofen.CodedStateException;
import app.ixnofen.HeaderConsumer;
import app.ixnofen.HeaderSetter;
import app.ixnofen.PendingWrite;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.io.ByteStreamsKt;

/**
 * The app's start: the Flutter screen, whose platform channels are answered here.
 */
public class MainActivity extends FlutterActivity {

    /** The channels that ChannelHandler serves, by kind; any kind past 5 is getJson/postJson. */
    static final String[] CHANNELS = {
            "listen_flutter/ixnofen_parser", "listen_flutter/screen", "listen_flutter/music_library",
            "listen_flutter/audio_effects", "listen_flutter/share", "listen_flutter/download_service",
            "listen_flutter/music_api"};

    /**
     * Cached pool shared with AudioMetadataBridge; threads are created on demand and idle ones are
     * reclaimed.
     */
    public final ExecutorService ioExecutor = Executors.newCachedThreadPool();
    /**
     * Effects created by getEqualizerInfo; each is null while none is held.
     */
    public Equalizer equalizer;
    public BassBoost bassBoost;
    public Virtualizer virtualizer;
    public AudioMetadataBridge audioMetadataBridge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // starts the analytics SDK, once a process
        RomDetector.deleteLegacyDatabase(this);
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        BinaryMessenger messenger = flutterEngine.getDartExecutor();
        // The loop index is the kind, so the order of CHANNELS must match the kinds ChannelHandler
        // expects.
        for (int kind = 0; kind < CHANNELS.length; kind++) {
            new MethodChannel(messenger, CHANNELS[kind]).setMethodCallHandler(new ChannelHandler(this, kind));
        }
        // onActivityResult reads this field without a null check, so it relies on the engine
        // having been configured first.
        audioMetadataBridge = new AudioMetadataBridge(this, messenger, ioExecutor);
    }

    /**
     * Answers the write consent (request code 46120) and the cover picture pick.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AudioMetadataBridge bridge = audioMetadataBridge;
        // The pending write is taken and cleared before acting, so a repeated result cannot run it
        // twice.
        if (requestCode == 46120) {
            PendingWrite pendingWrite = bridge.pendingWrite;
            if (pendingWrite == null) {
                return;
            }
            bridge.pendingWrite = null;
            if (resultCode == RESULT_OK) {
                // On consent, the pending write is handed to an AudioWriteTask on the bridge's
                // executor, off the UI thread.
                bridge.executor.execute(new AudioWriteTask(bridge, pendingWrite, 1));
            } else {
                // On refusal, the temporary file is deleted and the Flutter caller gets a coded
                // write_permission_denied error.
                pendingWrite.tempFile.delete();
                bridge.replyError(pendingWrite.result, new CodedStateException("write_permission_denied", "未获得修改音频文件的授权"));
            }
        } else if (requestCode == AudioMetadataBridge.PICK_PICTURE_REQUEST) {
            // pictureResult is cleared before answering so the next pick starts fresh; a cancelled
            // or empty pick answers null.
            MethodChannel.Result result = bridge.pictureResult;
            bridge.pictureResult = null;
            Uri uri = data != null ? data.getData() : null;
            if (resultCode != RESULT_OK || uri == null) {
                result.success(null);
            } else {
                // A picked uri is handed, together with the pending result, to an ActionTask on
                // the executor.
                bridge.executor.execute(new ActionTask(bridge, uri, result, 2));
            }
        }
    }

    /**
     * Attaches a new equalizer, bass boost and virtualizer to the session, after releasing any held,
     * and answers the band count, each band's centre frequency in Hz and the gain range in dB.
     */
    public Map<String, Object> getEqualizerInfo(int audioSessionId) {
        // Releasing first means repeated calls, for example for a new session id, never leave
        // older native effect instances attached.
        releaseAudioEffects();
        equalizer = new Equalizer(0, audioSessionId);
        bassBoost = new BassBoost(0, audioSessionId);
        virtualizer = new Virtualizer(0, audioSessionId);
        short bandCount = equalizer.getNumberOfBands();
        List<Integer> centerFrequencies = new ArrayList<>();
        // Bands are indexed from 0; for example, a centre of 60000 milliHertz is stored as 60 by
        // integer division.
        for (short band = 0; band < bandCount; band++) {
            // getCenterFreq gives milliHertz
            centerFrequencies.add(equalizer.getCenterFreq(band) / 1000);
        }
        // the range is in millibels, and setBandGain takes dB
        short[] range = equalizer.getBandLevelRange();
        Map<String, Object> info = new HashMap<>();
        info.put("bandCount", (int) bandCount);
        info.put("centerFrequencies", centerFrequencies);
        // Converts millibels to dB as doubles; for example, a range of -1500 to 1500 gives -15.0
        // and 15.0.
        info.put("minGainDb", range[0] / 100.0d);
        info.put("maxGainDb", range[1] / 100.0d);
        return info;
    }

    /**
     * Each effect is released and nulled on its own, so a partial set left by a failed setup is
     * still freed, and a second call does nothing.
     */
    public void releaseAudioEffects() {
        if (equalizer != null) {
            equalizer.release();
            equalizer = null;
        }
        if (bassBoost != null) {
            bassBoost.release();
            bassBoost = null;
        }
        if (virtualizer != null) {
            virtualizer.release();
            virtualizer = null;
        }
    }

    /**
     * The music in MediaStore that lasts at least minimumDurationMs, one map a track.
     */
    public List<Map<String, Object>> queryAudioTracks(long minimumDurationMs) {
        Uri collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DURATION};
        // Only rows flagged as music and at least the minimum duration are kept; the bound value
        // fills the ? as text, e.g. "30000" for thirty seconds.
        String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0 AND " + MediaStore.Audio.Media.DURATION + " >= ?";
        List<Map<String, Object>> tracks = new ArrayList<>();
        // Sorted by title; try-with-resources accepts a null cursor and skips closing it, and the
        // check below turns that case into an IllegalStateException.
        try (Cursor cursor = getContentResolver().query(collection, projection, selection,
                new String[]{String.valueOf(minimumDurationMs)}, MediaStore.Audio.Media.TITLE)) {
            if (cursor == null) {
                throw new IllegalStateException("无法读取媒体库");
            }
            while (cursor.moveToNext()) {
                // Column indexes follow the projection order: 0 id, 1 title, 2 artist, 3 album, 4
                // duration.
                long id = cursor.getLong(0);
                Map<String, Object> track = new HashMap<>();
                track.put("id", id);
                // The track uri is the collection uri with the row id appended as its last path
                // segment, e.g. 42.
                track.put("uri", ContentUris.withAppendedId(collection, id).toString());
                track.put("title", cursor.getString(1));
                track.put("artist", cursor.getString(2));
                track.put("album", cursor.getString(3));
                track.put("duration", cursor.getLong(4));
                tracks.add(track);
            }
        }
        return tracks;
    }

    /**
     * GET when body is null, else POST with it; answers the response body, and throws on an HTTP
     * error status.
     */
    public String httpRequest(String url, String body, Map headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // POST only when a body is given, and only then is the JSON content type set.
            connection.setRequestMethod(body == null ? "GET" : "POST");
            if (body != null) {
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            }
            // headers must be non-null; each entry goes through HeaderConsumer to a HeaderSetter
            // bound to this connection's setRequestProperty, and an empty map adds nothing.
            headers.forEach(new HeaderConsumer(new HeaderSetter(2, connection, HttpURLConnection.class,
                    "setRequestProperty", "setRequestProperty(Ljava/lang/String;Ljava/lang/String;)V", 0)));
            if (body != null) {
                // All headers are set before setDoOutput and getOutputStream, because request
                // properties cannot change once the connection is open.
                connection.setDoOutput(true);
                try (OutputStream output = connection.getOutputStream()) {
                    output.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // getResponseCode sends the request if it has not been sent yet; any status outside
            // 200 to 299, e.g. 404, becomes an IOException carrying the status line.
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new IOException("HTTP " + status + " " + connection.getResponseMessage());
            }
            try (InputStream input = connection.getInputStream()) {
                // The whole body is read into memory and decoded as UTF-8, whatever charset the
                // response declares.
                return new String(ByteStreamsKt.readBytes(input), StandardCharsets.UTF_8);
            }
        } finally {
            // Disconnect runs on success and failure alike, after the body has been read on the
            // return path.
            connection.disconnect();
        }
    }

    /**
     * Copies the file into the shared music library under "Hear Music" and answers its uri (and
     * path where known).
     */
    public Map<String, Object> saveToMusicLibrary(String sourcePath, String title, String artist, String album, String mimeType) throws IOException {
        File source = new File(sourcePath);
        // Only an existing regular file is accepted; a directory or a missing path throws
        // FileNotFoundException.
        if (!source.isFile()) {
            throw new FileNotFoundException("找不到要保存的音频文件: " + sourcePath);
        }
        Map<String, Object> saved = new HashMap<>();
        // From API 29 the file goes through MediaStore under scoped storage; earlier versions
        // write to the public Music folder directly.
        if (Build.VERSION.SDK_INT >= 29) {
            ContentResolver resolver = getContentResolver();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.DISPLAY_NAME, source.getName());
            values.put(MediaStore.Audio.Media.TITLE, title);
            values.put(MediaStore.Audio.Media.ARTIST, artist);
            values.put(MediaStore.Audio.Media.ALBUM, album);
            values.put(MediaStore.Audio.Media.MIME_TYPE, mimeType);
            values.put(MediaStore.Audio.Media.RELATIVE_PATH, Environment.DIRECTORY_MUSIC + "/Hear Music");
            // IS_PENDING 1 hides the new row from other apps until the copy finishes and it is set
            // back to 0 below.
            values.put(MediaStore.Audio.Media.IS_PENDING, 1);
            Uri uri = resolver.insert(MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
            if (uri == null) {
                throw new IOException("无法在媒体库中创建音频");
            }
            // Both streams close even when the copy fails; output is checked inside the try
            // because openOutputStream can return null.
            try (InputStream input = new FileInputStream(source); OutputStream output = resolver.openOutputStream(uri)) {
                if (output == null) {
                    throw new FileNotFoundException("无法写入媒体库音频");
                }
                ByteStreamsKt.copyTo(input, output, 8192);
            }
            // values is cleared and reused so that the update changes only IS_PENDING.
            values.clear();
            values.put(MediaStore.Audio.Media.IS_PENDING, 0);
            resolver.update(uri, values, null, null);
            saved.put("uri", uri.toString());
        } else {
            // The path before API 29 writes to Music/Hear Music on shared storage; mkdirs
            // returning false for an existing folder is harmless here.
            File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Hear Music");
            directory.mkdirs();
            // A file of the same name in that folder is overwritten, because FileOutputStream
            // truncates it.
            File target = new File(directory, source.getName());
            try (InputStream input = new FileInputStream(source); OutputStream output = new FileOutputStream(target)) {
                ByteStreamsKt.copyTo(input, output, 8192);
            }
            // The scan makes the new file appear in MediaStore; its completion is not awaited.
            MediaScannerConnection.scanFile(this, new String[]{target.getAbsolutePath()}, new String[]{mimeType}, null);
            // Only this branch reports a filesystem path; the MediaStore branch answers just the
            // content uri.
            saved.put("uri", Uri.fromFile(target).toString());
            saved.put("path", target.getAbsolutePath());
        }
        return saved;
    }
}
