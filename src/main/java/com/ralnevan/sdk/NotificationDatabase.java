package com.ralnevan.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The rich notifications kept on the device, a row each.
 */
public class NotificationDatabase extends SQLiteOpenHelper {

    private static final String TABLE = "notifications";
    private static final String[] COLUMNS = {"actionData", "actionLabel", "actionType", "content", "date", "subject",
            "ruleLat", "ruleLon", "mid"};

    private SQLiteDatabase db;

    /** Only keeps the context: the database is opened by open(). */
    public NotificationDatabase(Context context) {
        super(context, "ralnevan_notifications.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, actionData TEXT, actionLabel TEXT,"
                + " actionType TEXT, content TEXT, date TEXT, subject TEXT, ruleLat TEXT, ruleLon TEXT, mid TEXT UNIQUE)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public void open() {
        db = getWritableDatabase();
    }

    /** Stores the notification, replacing the one with the same mid. */
    public void insertNotification(String actionData, String actionLabel, String actionType, String content,
            String date, String subject, String ruleLat, String ruleLon, String mid) {
        String[] values = {actionData, actionLabel, actionType, content, date, subject, ruleLat, ruleLon, mid};
        ContentValues row = new ContentValues();
        for (int i = 0; i < COLUMNS.length; i++) {
            row.put(COLUMNS[i], values[i]);
        }
        db.insertWithOnConflict(TABLE, null, row, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The notification's row, the cursor on it: columns 1 to 9 as COLUMNS names them. */
    public Cursor getNotification(String mid) {
        Cursor cursor = db.query(TABLE, null, "mid = ?", new String[]{mid}, null, null, null);
        cursor.moveToFirst();
        return cursor;
    }

    /** All notifications, oldest first. */
    public Cursor getAllNotifications() {
        return db.query(TABLE, null, null, null, null, null, "date");
    }

    public void deleteNotification(String mid) {
        db.delete(TABLE, "mid = ?", new String[]{mid});
    }
}
