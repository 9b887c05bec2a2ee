package com.reyun.game.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.reyun.game.sdk.SDKConst;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SQLite store of events not yet accepted by the server: one table of rows (id, what, value,
 * priority), value being the event's JSON text in UTF-8. One database per business type.
 */
public class SDKDatabaseUtil extends SQLiteOpenHelper {
    private static final String TABLE = "events";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private static ConcurrentHashMap<SDKConst.BusinessType, SDKDatabaseUtil> sInstances = new ConcurrentHashMap<SDKConst.BusinessType, SDKDatabaseUtil>();

    private final Context mContext;

    /**
     * The rows of one query: the values as the text of a JSON array, and their ids.
     */
    public static class QueryData {
        public String jsonStr;
        public List<String> idList = new ArrayList<String>();
    }

    /**
     * The file name follows the type, so each business type keeps separate events.
     */
    private SDKDatabaseUtil(Context context, SDKConst.BusinessType type) {
        super(context, "reyun_" + type.name().toLowerCase() + ".db", null, 1);
        mContext = context;
    }

    /**
     * A new application context gets its own helper.
     */
    public static synchronized SDKDatabaseUtil getInstance(Context context, SDKConst.BusinessType type) {
        Context app = context.getApplicationContext();
        SDKDatabaseUtil util = sInstances.get(type);
        if (util == null || util.mContext != app) {
            util = new SDKDatabaseUtil(app, type);
            sInstances.put(type, util);
        }
        return util;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, what TEXT, value BLOB, priority INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized long insert(ContentValues values) {
        return getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * The first rows, those of higher priority first, then the oldest.
     */
    public synchronized QueryData queryDataFromWithLimit(int limit) {
        QueryData data = new QueryData();
        StringBuilder json = new StringBuilder("[");
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"id", "value"}, null, null,
                null, null, "priority DESC, id ASC", String.valueOf(limit));
        try {
            while (cursor.moveToNext()) {
                data.idList.add(cursor.getString(0));
                byte[] value = cursor.getBlob(1);
                if (value != null) {
                    json.append(json.length() > 1 ? "," : "").append(new String(value, UTF_8));
                }
            }
        } finally {
            cursor.close();
        }
        data.jsonStr = json.append("]").toString();
        return data;
    }

    /**
     * The id is compared as text bound to the placeholder. An unknown id deletes nothing.
     */
    public synchronized void deleteFromById(String id) {
        getWritableDatabase().delete(TABLE, "id = ?", new String[]{id});
    }
}
