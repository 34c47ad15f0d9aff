package net.obrevan.ekyc;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps captured images by name ("ro", "posht", ...) between screens.
 */
public class DbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "ekyc.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_IMAGES = "images";

    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_IMAGES + " (name TEXT PRIMARY KEY, image BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_IMAGES);
        onCreate(db);
    }

    /**
     * Returns null when no image is saved under this name.
     */
    public byte[] getImage(String name) {
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT image FROM " + TABLE_IMAGES + " WHERE name = ?", new String[]{name});
        try {
            if (cursor.moveToFirst())
                return cursor.getBlob(0);
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Replaces any image already saved under this name.
     */
    public void saveImage(String name, byte[] image) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("image", image);
        getWritableDatabase().insertWithOnConflict(TABLE_IMAGES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
