package com.jalrodex.kdz.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's part: the media store, holding the video and image rows a test adds (in the columns the
 * app asks for) and, looked up by path, the files its scanner was asked to index (numbered from 1).
 */
public class MediaStoreStandIn extends ContentProvider {
    public final List<Object[]> videos = new ArrayList<>();
    public final List<Object[]> images = new ArrayList<>();

    public static MediaStoreStandIn install() {
        return Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(projection);
        if (args != null) {
            int id = new ArrayList<>(ShadowMediaScannerConnection.getSavedPaths()).indexOf(args[0]) + 1;
            if (id > 0) cursor.addRow(new Object[]{id});
        } else if (uri.equals(Video.Media.EXTERNAL_CONTENT_URI)) {
            for (Object[] row : videos) cursor.addRow(row);
        } else if (uri.equals(Images.Media.EXTERNAL_CONTENT_URI)) {
            for (Object[] row : images) cursor.addRow(row);
        }
        return cursor;
    }

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
