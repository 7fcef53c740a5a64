/*
 * Owns the SQLite database behind DatabaseQueue: one events table with an autoincrement _id and a
 * non-null data column, created on first open and dropped and recreated on upgrade, which discards
 * any queued rows.
 */
package br.com.teldetro.android.analytics.queue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

public class QueueDatabaseHelper extends SQLiteOpenHelper {

    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "teldetroDB";

    public static final String TABLE_NAME = "events";
    public static final String ID_FIELD_NAME = "_id";
    public static final String DATA_FIELD_NAME = "data";

    public static final String SELECT_WITH_LIMIT_TEMPLATE = "SELECT _id, data FROM events LIMIT %d";

    public static final String CREATE =
            String.format("CREATE TABLE %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s STRING NOT NULL)",
            TABLE_NAME, ID_FIELD_NAME, DATA_FIELD_NAME);

    public static final String DROP =
            String.format("DROP TABLE IF EXISTS %s", TABLE_NAME);

    private final File dbFile;

    public QueueDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.dbFile = context.getDatabasePath(DATABASE_NAME);
    }

    /**
     * Closes the helper before removing the file so no open connection still points at it; the
     * next getReadableDatabase or getWritableDatabase call builds a fresh empty database through
     * onCreate.
     */
    public void deleteDatabase() {
        this.close();
        this.dbFile.delete();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(DROP);
        db.execSQL(CREATE);
    }
}
