/*
 * Acts as the media provider in Robolectric tests. install registers one instance under the media
 * authority, so tests can seed rows through it directly while the code under test reaches the same
 * instance through the content resolver. Reads, updates and deletes all go through idSelection, so
 * an item URI narrows any selection to its _id and a collection URI passes the selection through
 * unchanged. Row metadata lives in an in-memory SQLite table and the bytes live in a cache file
 * named after the URI's last segment, so insert, openFile and delete meet at the same id. call
 * only counts invocations and hands back a PendingIntent.
 */
package com.android.hear.music;

import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

import org.robolectric.Robolectric;

/**
 * Plays the device's MediaStore ("media") in tests: audio rows in SQLite, each row's bytes in a
 * file, and a write request that answers with a PendingIntent.
 */
public class FakeMediaStore extends ContentProvider {
    /**
     * The collection URI. insert appends the new row id to it, giving item URIs such as
     * .../audio/media/1.
     */
    static final Uri AUDIO = Uri.parse("content://media/external/audio/media");
    SQLiteDatabase database;
    /**
     * Incremented by every call invocation and never reset, so it counts for the life of this
     * instance.
     */
    int writeRequests;

    /**
     * The returned instance is the one the resolver reaches, so tests can seed it and read its
     * database.
     */
    static FakeMediaStore install() {
        return Robolectric.setupContentProvider(FakeMediaStore.class, "media");
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, so every install starts with an empty table and
        // row ids begin at 1.
        database = SQLiteDatabase.create(null);
        // is_music defaults to 1 and is_pending to 0, so rows that omit them count as published
        // music.
        database.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, album TEXT,"
                + " duration INTEGER, is_music INTEGER DEFAULT 1, _display_name TEXT, mime_type TEXT,"
                + " relative_path TEXT, is_pending INTEGER DEFAULT 0, date_modified INTEGER)");
        return true;
    }

    private static String idSelection(Uri uri, String selection) {
        String id = uri.getLastPathSegment();
        // Only an all-digit last segment is treated as an id, so a collection URI ending in
        // "media" keeps the caller's selection as it is.
        if (id == null || !id.matches("\\d+")) {
            return selection;
        }
        // Example: .../media/7 with selection "is_music = 1" gives "_id = 7 AND (is_music = 1)".
        // With a null selection it gives just "_id = 7".
        return "_id = " + id + (selection == null ? "" : " AND (" + selection + ")");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return database.query("audio", projection, idSelection(uri, selection), args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns -1 on failure, which would then be appended as the id.
        return ContentUris.withAppendedId(uri, database.insert("audio", null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return database.update("audio", values, idSelection(uri, selection), args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int rows = database.delete("audio", idSelection(uri, selection), args);
        // The file goes whether or not any row matched. For a collection URI this targets
        // "media.mp3", and a missing file is ignored.
        file(uri).delete();
        return rows;
    }

    @Override
    public String getType(Uri uri) {
        // Fixed for every URI, whatever the row's mime_type says.
        return "audio/mpeg";
    }

    File file(Uri uri) {
        File directory = new File(getContext().getCacheDir(), "fake_media");
        // Created on every call, so that opening a file for writing never fails for want of the
        // folder.
        directory.mkdirs();
        return new File(directory, uri.getLastPathSegment() + ".mp3");
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // parseMode turns "r", "w" or "rw" into flags. Opening with "r" before anything was
        // written throws FileNotFoundException.
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // method, arg and extras are ignored. Every call gets an immutable PendingIntent for an
        // activity Intent with action "consent" under "result".
        writeRequests++;
        Bundle bundle = new Bundle();
        bundle.putParcelable("result", PendingIntent.getActivity(getContext(), 0, new Intent("consent"), PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }
}
