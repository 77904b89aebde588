package com.jalrodex.kdz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalrodex.kdz.model.AudioFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Edit history: one row per saved project (name, video size, time, path of the serialized
 * TextPackage). Values always go in as parameters.
 */
public final class EditHistoryDao extends SQLiteOpenHelper {
    private static final String DB_NAME = "edit_history.db";
    private static final String TABLE = "edit_history";

    private static EditHistoryDao instance;

    private EditHistoryDao(Context context) {
        super(context.getApplicationContext(), DB_NAME, null, 1);
    }

    public static synchronized EditHistoryDao getInstance(Context context) {
        if (instance == null) {
            instance = new EditHistoryDao(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
                + " size INTEGER, modify_time INTEGER, tp_path TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static ContentValues toValues(AudioFile file) {
        ContentValues values = new ContentValues();
        values.put("name", file.getName());
        values.put("size", file.getSize());
        values.put("modify_time", file.getModifyTime());
        values.put("tp_path", file.getTpPath());
        return values;
    }

    /**
     * The new row id is written back into file.
     */
    public void insert(AudioFile file) {
        file.setId((int) getWritableDatabase().insert(TABLE, null, toValues(file)));
    }

    /**
     * Newest first.
     */
    public List<AudioFile> queryAll() {
        List<AudioFile> result = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, "id DESC");
        try {
            while (cursor.moveToNext()) {
                AudioFile file = new AudioFile(cursor.getString(cursor.getColumnIndexOrThrow("name")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("size")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("modify_time")),
                        cursor.getString(cursor.getColumnIndexOrThrow("tp_path")));
                file.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
                result.add(file);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    public void update(AudioFile file) {
        getWritableDatabase().update(TABLE, toValues(file), "id = ?", new String[]{String.valueOf(file.getId())});
    }

    public void delete(AudioFile file) {
        getWritableDatabase().delete(TABLE, "id = ?", new String[]{String.valueOf(file.getId())});
    }
}
