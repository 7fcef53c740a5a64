/*
 * Persistent Queue that stores each event as its JSON text in one row of the SQLite table managed
 * by QueueDatabaseHelper. Batches are read as QueueItem pairs of row id and data, and rows are
 * removed one at a time by id. Each operation opens the database and closes the helper in a
 * finally block, so no connection is held between calls. On any SQLiteException the whole database
 * file is deleted, dropping every queued event, and the next access recreates an empty table.
 */
package br.com.teldetro.android.analytics.queue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import br.com.teldetro.android.analytics.Settings;
import br.com.teldetro.android.analytics.Tracker;
import br.com.teldetro.android.analytics.models.Event;
import br.com.teldetro.android.analytics.utils.Serializer;

import java.util.LinkedList;
import java.util.List;

public class DatabaseQueue implements Queue {

    QueueDatabaseHelper helper;

    public DatabaseQueue(Context context) {
        Log.d(Tracker.class.getSimpleName(), "Queue initialized. " + DatabaseQueue.class.getSimpleName());
        this.helper = new QueueDatabaseHelper(context);
    }

    @Override
    public void add(Event event) {
        this.add(Serializer.toJson(event));
    }

    private void add(String data) {
        try {
            SQLiteDatabase db = this.helper.getReadableDatabase();
            // Counts rows first; once the count reaches Settings.QUEUE_MAX_SIZE the new event is
            // logged and discarded, so older queued events are kept.
            long size = DatabaseUtils.queryNumEntries(db, QueueDatabaseHelper.TABLE_NAME);
            // Maximum number of queued events
            if (size >= Settings.QUEUE_MAX_SIZE) {
                Log.e(Tracker.class.getSimpleName(), "Queue is full, cannot log this event.");
            } else {
                ContentValues cv = new ContentValues();
                cv.put(QueueDatabaseHelper.DATA_FIELD_NAME, data);
                db.insert(QueueDatabaseHelper.TABLE_NAME, null, cv);
            }
        } catch (SQLiteException e) {
            Log.e(Tracker.class.getSimpleName(), "Database error, cannot log this event.");
            this.helper.deleteDatabase();
        } finally {
            this.helper.close();
        }
    }

    @Override
    public void remove(QueueItem item) {
        try {
            SQLiteDatabase db = this.helper.getWritableDatabase();
            // Matches on the row id carried by a QueueItem from getBatch; an id with no row
            // deletes nothing.
            db.delete(QueueDatabaseHelper.TABLE_NAME, QueueDatabaseHelper.ID_FIELD_NAME + " = ?", new String[] { item.getId() });
        } catch (SQLiteException e) {
            Log.e(Tracker.class.getSimpleName(), "Database error, cannot remove event.");
            this.helper.deleteDatabase();
        } finally {
            this.helper.close();
        }
    }

    @Override
    public List<QueueItem> getBatch(int size) {
        Cursor c = null;
        List<QueueItem> list = new LinkedList<QueueItem>();
        try {
            SQLiteDatabase db = this.helper.getWritableDatabase();
            // No ORDER BY is given, so row order is left to SQLite; column 0 is _id and column 1
            // is data, as listed in the template.
            c = db.rawQuery(String.format(QueueDatabaseHelper.SELECT_WITH_LIMIT_TEMPLATE, size), null);

            String id;
            String data;

            while (c.moveToNext()) {
                id = c.getString(0);
                data = c.getString(1);
                list.add(new QueueItem(id, data));
            }

        } catch (SQLiteException e) {
            Log.e(Tracker.class.getSimpleName(), "Database error, cannot log this event.");
            this.helper.deleteDatabase();
        } finally {
            this.helper.close();
            if (c != null) {
                c.close();
            }
        }

        return list;
    }
}
