/*
 * Keeps the user's saved places in a SQLite table and republishes the whole list after every
 * write. savePlace and delete write through SavedPlaceDao and then call notifyChanged, which
 * pushes an increasing counter into a BehaviorProcessor. savedPlacesFlowable turns each counter
 * value into a fresh getAll on the io scheduler. Because the processor starts at 0, a new
 * subscriber gets the current list at once. getInstance keeps one instance per process, built on
 * the application context.
 */
package com.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Flowable;
import io.reactivex.processors.BehaviorProcessor;
import io.reactivex.schedulers.Schedulers;

/**
 * The user's saved places, kept in a local SQLite database. {@link #savedPlacesFlowable} emits the
 * whole list once on subscription and again after every {@link #savePlace} or {@link #delete}.
 */
public class SavedPlacesRepository {

    private static final String DATABASE_NAME = "saved_places.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "saved_place";

    private static SavedPlacesRepository instance;

    /** Direct access to the stored rows. */
    public final SavedPlaceDao savedPlaceDao;

    /** The full list of saved places, re-read after each change (the query runs on the io scheduler). */
    public final Flowable<List<SavedPlace>> savedPlacesFlowable;

    /**
     * A BehaviorProcessor replays its latest value to each new subscriber, so the default 0 causes
     * the first read; map ignores the value itself and only uses its arrival as a trigger.
     */
    private final BehaviorProcessor<Long> changes = BehaviorProcessor.createDefault(0L);
    /**
     * Only grows; it is incremented inside the synchronized notifyChanged, so writers on different
     * threads emit distinct values in order.
     */
    private long changeCount = 0;

    public static synchronized SavedPlacesRepository getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the process-wide instance holds no screen.
            instance = new SavedPlacesRepository(context.getApplicationContext());
        }
        return instance;
    }

    private SavedPlacesRepository(Context context) {
        savedPlaceDao = new SavedPlaceDao(new DatabaseHelper(context));
        // If several changes arrive while a getAll is still running, onBackpressureLatest keeps
        // only the newest one. For example, three quick saves cause at most one more read, which
        // already returns the full current list.
        savedPlacesFlowable = changes
                .onBackpressureLatest()
                .observeOn(Schedulers.io())
                .map(change -> savedPlaceDao.getAll());
    }

    /**
     * Stores a new place (id -1) or updates a stored one, and returns the same instance, which
     * then carries its id.
     */
    public SavedPlace savePlace(SavedPlace place) {
        if (place.getId() == -1) {
            // executeInsert returns the new rowid as a long, or -1 when the insert fails. In that
            // case the place keeps id -1, and its next save inserts again.
            place.setId((int) savedPlaceDao.insert(place));
        } else {
            savedPlaceDao.update(place);
        }
        // The notification comes after the write, so the re-read triggered by it sees the new row.
        notifyChanged();
        return place;
    }

    public void delete(SavedPlace place) {
        // A place that was never stored (id -1) matches no row, but subscribers are still notified
        // and re-read the list.
        savedPlaceDao.delete(place);
        notifyChanged();
    }

    private synchronized void notifyChanged() {
        changes.onNext(++changeCount);
    }

    /** Row access for the saved_place table; every value goes in as a bound ? parameter. */
    public static class SavedPlaceDao {
        /**
         * The column order fixes the cursor indexes used in getAll: 0 id, 1 name, 2 address, 3
         * detail, 4 place_id, 5 latitude, 6 longitude.
         */
        private static final String COLUMNS = "id, name, address, detail, place_id, latitude, longitude";

        private final SQLiteOpenHelper helper;

        SavedPlaceDao(SQLiteOpenHelper helper) {
            this.helper = helper;
        }

        /** All saved places in the order they were first saved. */
        public List<SavedPlace> getAll() {
            List<SavedPlace> places = new ArrayList<>();
            SQLiteDatabase db = helper.getReadableDatabase();
            // The try-with-resources block closes the cursor. Ordering by the AUTOINCREMENT id
            // gives the order in which rows were inserted.
            try (Cursor cursor = db.rawQuery("SELECT " + COLUMNS + " FROM " + TABLE + " ORDER BY id", null)) {
                while (cursor.moveToNext()) {
                    // Null coordinates are checked with isNull first, so a place without a
                    // position is rebuilt with null, not read as a number.
                    SavedPlace place = new SavedPlace(cursor.getString(1), cursor.getString(2), cursor.getString(4),
                            cursor.isNull(5) ? null : cursor.getDouble(5),
                            cursor.isNull(6) ? null : cursor.getDouble(6));
                    place.setId(cursor.getInt(0));
                    place.setDetail(cursor.getString(3));
                    places.add(place);
                }
            }
            return places;
        }

        /** Returns the new row id. */
        public long insert(SavedPlace place) {
            // The statement is compiled on each call and closed in finally, even when binding or
            // execution throws.
            SQLiteStatement statement = helper.getWritableDatabase().compileStatement(
                    "INSERT INTO " + TABLE + " (name, address, detail, place_id, latitude, longitude) VALUES (?, ?, ?, ?, ?, ?)");
            try {
                bindValues(statement, place);
                return statement.executeInsert();
            } finally {
                statement.close();
            }
        }

        public void update(SavedPlace place) {
            SQLiteStatement statement = helper.getWritableDatabase().compileStatement(
                    "UPDATE " + TABLE + " SET name = ?, address = ?, detail = ?, place_id = ?, latitude = ?, longitude = ? WHERE id = ?");
            try {
                bindValues(statement, place);
                // bindValues fills parameters 1 to 6; parameter 7 is the id in the WHERE clause.
                statement.bindLong(7, place.getId());
                statement.executeUpdateDelete();
            } finally {
                statement.close();
            }
        }

        public void delete(SavedPlace place) {
            SQLiteStatement statement = helper.getWritableDatabase().compileStatement(
                    "DELETE FROM " + TABLE + " WHERE id = ?");
            try {
                statement.bindLong(1, place.getId());
                statement.executeUpdateDelete();
            } finally {
                statement.close();
            }
        }

        private static void bindValues(SQLiteStatement statement, SavedPlace place) {
            // The getters turn null text into "", so bindString never gets null, which it rejects,
            // and the NOT NULL text columns always receive a value.
            statement.bindString(1, place.getName());
            statement.bindString(2, place.getAddress());
            statement.bindString(3, place.getDetail());
            statement.bindString(4, place.getPlaceId());
            // Latitude and longitude are boxed Doubles. Null is bound as SQL NULL, because
            // unboxing it for bindDouble would throw.
            if (place.getLatitude() == null) {
                statement.bindNull(5);
            } else {
                statement.bindDouble(5, place.getLatitude());
            }
            if (place.getLongitude() == null) {
                statement.bindNull(6);
            } else {
                statement.bindDouble(6, place.getLongitude());
            }
        }
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // AUTOINCREMENT stops the ids of deleted rows from being reused, so an id stays unique
            // to one place.
            db.execSQL("CREATE TABLE " + TABLE + " ("
                    + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "name TEXT NOT NULL DEFAULT '', "
                    + "address TEXT NOT NULL DEFAULT '', "
                    + "detail TEXT NOT NULL DEFAULT '', "
                    + "place_id TEXT NOT NULL DEFAULT '', "
                    + "latitude REAL, "
                    + "longitude REAL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Version 1 is the only schema so far.
        }
    }
}
