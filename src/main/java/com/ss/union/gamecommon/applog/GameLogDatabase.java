/*
 * Keeps the SDK's local SQLite data in one writable database opened by the constructor: queued log
 * events, cross-promotion video materials, announcement show times, download extras keyed by a
 * view token, and share-video configs with their show counts. The nested open helper builds the
 * schema at version 4 and migrates older files. Log events travel in a loop: insertEvent queues a
 * row, popEventsAsJson hands out and deletes the oldest rows as JSON, and restoreEvents queues
 * them again from that JSON. The event, cross-promotion, announce and download methods are
 * synchronized on this object, so their reads and writes do not interleave.
 */
package com.ss.union.gamecommon.applog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.util.SparseIntArray;

import com.ss.union.game.sdk.GameSDKOption;
import com.ss.union.gamecommon.model.VideoMaterial;
import com.ss.union.gamecommon.util.LogUtil;
import com.ss.union.gamecommon.util.StringUtils;
import com.ss.union.login.sdk.model.AnnounceInfo;
import com.ss.union.sdk.debug.DebugLog;
import com.ss.union.sdk.download.DownloadManager2.DownloadExtra;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameLogDatabase {
    /**
     * Set once in the constructor and used by every method; most methods check it for null or
     * closed before use and return a default such as -1, 0 or null.
     */
    private SQLiteDatabase database;

    private static class LogDbOpenHelper extends SQLiteOpenHelper {

        LogDbOpenHelper(Context context) {
            // Version 4 is the schema onCreate builds; an existing file with a lower version goes
            // through onUpgrade when the database is first opened.
            super(context, "tt_light_game_log.db", null, 4);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // All five statements share one try, so if one fails, the tables after it are not
            // created and the error is only logged.
            try {
                db.execSQL("CREATE TABLE event ( _id INTEGER PRIMARY KEY AUTOINCREMENT, category VARCHAR, tag VARCHAR, label VARCHAR, value INTEGER, ext_value INTEGER, ext_json TEXT, user_id INTEGER, timestamp INTEGER, session_id INTEGER )");
                db.execSQL("CREATE TABLE cross_promotion (rec_id INTEGER PRIMARY KEY , app_id VARCHAR, download_url VARCHAR, video_url VARCHAR, pkg_name VARCHAR, title VARCHAR, start_download INTEGER, video_download INTEGER, game_id INTEGER, video_local_path VARCHAR, show_count INTEGER, game_name VARCHAR, btn_background_color VARCHAR, btn_text VARCHAR, btn_text_color VARCHAR  )");
                db.execSQL("CREATE TABLE announce_record (announce_id INTEGER PRIMARY KEY, show_time INTEGER  )");
                db.execSQL("CREATE TABLE download_event (id INTEGER PRIMARY KEY, game_id INTEGER, rec_id INTEGER, position VARCHAR, package_name VARCHAR, notice_id INTEGER, cur_time INTEGER  )");
                db.execSQL("CREATE TABLE share_video ( share_video_id VARCHAR PRIMARY KEY , share_video_url VARCHAR, show_count INTEGER, share_cover_image VARCHAR  )");
            } catch (Exception e) {
                LogUtil.error("LGAppLog", "create db exception " + e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (LogUtil.isDebug()){
                Log.e("LGAppLog", "onUpgrade: oldversion ="+oldVersion+"  newVersion ="+newVersion);
            }
            // Cases run in the order 3, 1, 2: version 3 only lacks share_video, version 1 first
            // gets the three tables added in version 2 and then falls into the steps for version
            // 2, and any other old version loses its tables and gets them rebuilt.
            switch (oldVersion) {
                case 3:
                    db.execSQL("CREATE TABLE share_video ( share_video_id VARCHAR PRIMARY KEY , share_video_url VARCHAR, show_count INTEGER, share_cover_image VARCHAR  )");
                    return;
                case 1:
                    try {
                        db.execSQL("CREATE TABLE cross_promotion (rec_id INTEGER PRIMARY KEY , app_id VARCHAR, download_url VARCHAR, video_url VARCHAR, pkg_name VARCHAR, title VARCHAR, start_download INTEGER, video_download INTEGER, game_id INTEGER, video_local_path VARCHAR, show_count INTEGER, game_name VARCHAR, btn_background_color VARCHAR, btn_text VARCHAR, btn_text_color VARCHAR  )");
                        db.execSQL("CREATE TABLE announce_record (announce_id INTEGER PRIMARY KEY, show_time INTEGER  )");
                        db.execSQL("CREATE TABLE download_event (id INTEGER PRIMARY KEY, game_id INTEGER, rec_id INTEGER, position VARCHAR, package_name VARCHAR, notice_id INTEGER, cur_time INTEGER  )");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // falls through
                case 2:
                    // These tables are dropped with IF EXISTS, so the step works whether or not
                    // the old file still has them.
                    db.execSQL("DROP TABLE IF EXISTS game_period");
                    db.execSQL("DROP TABLE IF EXISTS misc_log");
                    db.execSQL("DROP TABLE IF EXISTS mon_log");
                    db.execSQL("DROP TABLE IF EXISTS page");
                    db.execSQL("DROP TABLE IF EXISTS session");
                    db.execSQL("DROP TABLE IF EXISTS queue");
                    // A version-2 cross_promotion has no button columns; the one made for
                    // version 1 just above already has them.
                    if (oldVersion == 2) {
                        db.execSQL("alter table cross_promotion add column btn_background_color VARCHAR");
                        db.execSQL("alter table cross_promotion add column btn_text VARCHAR");
                        db.execSQL("alter table cross_promotion add column btn_text_color VARCHAR");
                    }
                    db.execSQL("CREATE TABLE share_video ( share_video_id VARCHAR PRIMARY KEY , share_video_url VARCHAR, show_count INTEGER, share_cover_image VARCHAR  )");
                    return;
                default:
                    // Drops and recreates the tables listed in dropTables and createTables, so
                    // rows held in those tables are lost.
                    dropTables(db);
                    createTables(db);
                    return;
            }
        }
        private void dropTables(SQLiteDatabase database) {
            if (database != null) {
                database.execSQL("DROP TABLE IF EXISTS game_period");
                database.execSQL("DROP TABLE IF EXISTS misc_log");
                database.execSQL("DROP TABLE IF EXISTS mon_log");
                database.execSQL("DROP TABLE IF EXISTS page");
                database.execSQL("DROP TABLE IF EXISTS session");
                database.execSQL("DROP TABLE IF EXISTS queue");
                database.execSQL("DROP TABLE IF EXISTS cross_promotion");
                database.execSQL("DROP TABLE IF EXISTS download_event");
                database.execSQL("DROP TABLE IF EXISTS event");
                database.execSQL("DROP TABLE IF EXISTS announce_record");
            }
        }
        private void createTables(SQLiteDatabase database) {
            database.execSQL("CREATE TABLE event ( _id INTEGER PRIMARY KEY AUTOINCREMENT, category VARCHAR, tag VARCHAR, label VARCHAR, value INTEGER, ext_value INTEGER, ext_json TEXT, user_id INTEGER, timestamp INTEGER, session_id INTEGER )");
            database.execSQL("CREATE TABLE cross_promotion (rec_id INTEGER PRIMARY KEY , app_id VARCHAR, download_url VARCHAR, video_url VARCHAR, pkg_name VARCHAR, title VARCHAR, start_download INTEGER, video_download INTEGER, game_id INTEGER, video_local_path VARCHAR, show_count INTEGER, game_name VARCHAR, btn_background_color VARCHAR, btn_text VARCHAR, btn_text_color VARCHAR  )");
            database.execSQL("CREATE TABLE announce_record (announce_id INTEGER PRIMARY KEY, show_time INTEGER  )");
            database.execSQL("CREATE TABLE download_event (id INTEGER PRIMARY KEY, game_id INTEGER, rec_id INTEGER, position VARCHAR, package_name VARCHAR, notice_id INTEGER, cur_time INTEGER  )");
        }
    }

    /**
     * Only the column names matter here; queryCrossPromotion reads each field by name, not by
     * position.
     */
    private static final String[] crossPromotionColumns = {"rec_id", "title", "app_id", "game_name", "pkg_name", "video_url", "download_url", "start_download", "video_download", "video_local_path", "game_id", "show_count", "btn_background_color", "btn_text", "btn_text_color"};
    /**
     * popEventsAsJson reads these columns by position 0 to 8, so the order must stay in step with
     * it.
     */
    private static final String[] eventColumns = {"_id", "category", "tag", "label", "value", "ext_value", "ext_json", "user_id", "timestamp", "session_id"};
    private static final String[] announceColumns = {"announce_id", "show_time"};
    private static final String[] downloadEventColumns = {"id", "rec_id", "game_id", "position", "package_name", "notice_id", "cur_time"};
    private static final String[] shareVideoColumns ={"share_video_id","share_video_url", "share_cover_image","show_count"};
    protected GameLogDatabase(Context context) {
        // getWritableDatabase creates the file or upgrades it through the helper above before the
        // first query runs.
        database = new LogDbOpenHelper(context).getWritableDatabase();
    }

    /**
     * Any exception while closing is swallowed, and an already closed cursor is skipped, so
     * calling this twice on one cursor does nothing the second time.
     */
    private static void closeCursor(Cursor cursor) {
        try {
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns the new _id, or -1 when the database is not open; SQLiteDatabase.insert also gives
     * -1 when the insert fails.
     */
    synchronized long insertEvent(AppLogEvents.SessionInfo sessionInfo) {
        long id = -1;
        if (database != null && database.isOpen()) {
            ContentValues values = new ContentValues();
            values.put("category", sessionInfo.category);
            values.put("tag", sessionInfo.tag);
            // An empty label or ext_json is left out, so the column stays NULL and popEventsAsJson
            // later treats it as absent.
            if (!StringUtils.isEmpty(sessionInfo.label)) {
                values.put("label", sessionInfo.label);
            }
            values.put("value", sessionInfo.num);
            values.put("ext_value", sessionInfo.value);
            if (!StringUtils.isEmpty(sessionInfo.extJson)) {
                values.put("ext_json", sessionInfo.extJson);
            }
            values.put("user_id", sessionInfo.userId);
            values.put("timestamp", sessionInfo.timestamp);
            // session_id is never set here, so it stays NULL for every row this method adds.
            id = database.insert("event", null, values);
        }else {
            LogUtil.debug("LGAppLog","db not establish and open");
        }
        return id;
    }

    /**
     * Returns the number of rows changed, which is 0 when no row has this rec_id; exceptions from
     * update are not caught here.
     */
    public synchronized int updateVideoDownload(int recId, boolean downloaded, String localPath) {
        ContentValues values = new ContentValues();
        values.put("video_download", downloaded ? 1 : 0);
        values.put("video_local_path", localPath);
        return database.update("cross_promotion", values, "rec_id =?", new String[]{String.valueOf(recId)});
    }

    public synchronized int updateShowCount(int recId, int count) {
        try {
            ContentValues values = new ContentValues();
            values.put("show_count", count);
            // On any failure the exception is printed and 0 is returned, the same as when no row
            // matches.
            return database.update("cross_promotion", values, "rec_id =?", new String[]{String.valueOf(recId)});
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public synchronized int updateStartDownload(int recId, int mStartDownload) {
        ContentValues values = new ContentValues();
        values.put("start_download", mStartDownload);
        // Like updateVideoDownload, returns the changed row count and lets exceptions reach the
        // caller.
        return database.update("cross_promotion", values, "rec_id =?", new String[]{String.valueOf(recId)});
    }

    public synchronized VideoMaterial queryCrossPromotion() {
        if (database != null) {
            Cursor cursor = null;
            VideoMaterial crossPromotion = null;
            try {
                // SQL binds AND tighter than OR, so this matches rows with start_download 1, or
                // rows with start_download 3 whose video is downloaded; no order is given, so the
                // first matching row is taken as SQLite returns it.
                cursor = database.query("cross_promotion", crossPromotionColumns, "start_download = 1 or start_download = 3 and video_download = 1", null, null, null, null);
                if (cursor.getCount() <= 0) {
                    DebugLog.i("LightGameLog", "queryCrossPromotion(): has no crossPromotion is downloading ");
                    closeCursor(cursor);
                    // fall back to the least shown downloaded video
                    cursor = database.query("cross_promotion", crossPromotionColumns, "video_download = 1", null, null, null, "show_count ASC ");
                }
                // Only the first row becomes a VideoMaterial; with no rows in either query the
                // method returns null.
                if (cursor.moveToFirst()) {
                    VideoMaterial.Builder builder = new VideoMaterial.Builder();
                    builder.setRecId(cursor.getInt(cursor.getColumnIndex("rec_id")));
                    builder.setAppId(cursor.getString(cursor.getColumnIndex("app_id")));
                    builder.setDownloadUrl(cursor.getString(cursor.getColumnIndex("download_url")));
                    builder.setVideoUrl(cursor.getString(cursor.getColumnIndex("video_url")));
                    builder.setStartDownload(cursor.getInt(cursor.getColumnIndex("start_download")));
                    builder.setGameName(cursor.getString(cursor.getColumnIndex("game_name")));
                    builder.setPkgName(cursor.getString(cursor.getColumnIndex("pkg_name")));
                    builder.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    builder.setShowCount(cursor.getInt(cursor.getColumnIndex("show_count")));
                    builder.setGameId(cursor.getInt(cursor.getColumnIndex("game_id")));
                    builder.setVideoDownload(cursor.getInt(cursor.getColumnIndex("video_download")) != 0);
                    builder.setVideoLocalPath(cursor.getString(cursor.getColumnIndex("video_local_path")));
                    builder.setBtnBackgroundColor(cursor.getString(cursor.getColumnIndex("btn_background_color")));
                    builder.setBtnText(cursor.getString(cursor.getColumnIndex("btn_text")));
                    builder.setBtnTextColor(cursor.getString(cursor.getColumnIndex("btn_text_color")));
                    crossPromotion = builder.build();
                }
                // The finally block calls closeCursor again; that second call does nothing because
                // the cursor is already closed.
                closeCursor(cursor);
                return crossPromotion;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeCursor(cursor);
            }
        }
        // Also reached when the database is null or when the query or reading throws.
        return null;
    }


    public synchronized int countVideoDownloaded(int recId) {
        Cursor cursor = null;
        try {
            // rec_id is the primary key, so the result is 1 when that row exists with a downloaded
            // video and 0 otherwise, including on any exception.
            cursor = database.query("cross_promotion", crossPromotionColumns, "video_download = 1 and rec_id =?", new String[]{String.valueOf(recId)}, null, null, null);
            int count = cursor.getCount();
            return count;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            closeCursor(cursor);
        }
    }

    public synchronized int deleteCrossPromotion(int deleteRecId) {
        Cursor cursor = null;
        try {
            // Counts every downloaded row, not just the one to delete; for example, with two
            // downloaded rows the delete goes ahead even if deleteRecId is not one of them.
            cursor = database.query("cross_promotion", crossPromotionColumns, "video_download = 1", null, null, null, "show_count ASC ");
            // keep at least one downloaded video
            if (cursor.getCount() <= 1 || database == null) {
                return 0;
            }
            // Returns the number of rows removed, 0 or 1 since rec_id is the primary key.
            int ret = database.delete("cross_promotion", "rec_id =?", new String[]{String.valueOf(deleteRecId)});
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            closeCursor(cursor);
        }
    }

    public synchronized void replaceCrossPromotions(List<VideoMaterial> videoMaterialList) {
        if (database != null) {
            // The delete of all rows and the inserts share one transaction, so if any step throws,
            // endTransaction rolls back and the old rows stay.
            database.beginTransaction();
            try {
                database.delete("cross_promotion",null,null);
                // One ContentValues is reused; every key is put again on each pass, so no value
                // carries over from the row before.
                ContentValues values = new ContentValues();
                for (VideoMaterial crossPromotion : videoMaterialList) {
                    values.put("rec_id", crossPromotion.getId());
                    values.put("app_id", crossPromotion.getAppId());
                    values.put("download_url", crossPromotion.getDownloadUrl());
                    values.put("video_url", crossPromotion.getVideoUrl());
                    values.put("pkg_name", crossPromotion.getPkgName());
                    values.put("title", crossPromotion.getTitle());
                    values.put("game_name", crossPromotion.getGameName());
                    values.put("start_download", crossPromotion.getStartDownload());
                    // video_local_path is not written, so every row stored here has a NULL local
                    // path until updateVideoDownload sets it.
                    values.put("video_download", crossPromotion.isVideoDownload());
                    values.put("game_id", crossPromotion.getGameId());
                    values.put("show_count", crossPromotion.getShowCount());
                    values.put("btn_background_color", crossPromotion.getBtnBackgroundColor());
                    values.put("btn_text", crossPromotion.getBtnText());
                    values.put("btn_text_color", crossPromotion.getBtnTextColor());
                    // replace keyed on rec_id means a list holding the same id twice keeps only
                    // the later entry.
                    database.replace("cross_promotion", null, values);
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                database.endTransaction();
            }
        }
    }

    synchronized JSONArray popEventsAsJson() {
        JSONArray eventsAsJson = new JSONArray();
        Cursor c = null;
        try {
            long maxId = 0;
            // Reads at most the 200 oldest events by _id, which is one batch.
            c = database.query("event", eventColumns, null, null, null, null, "_id ASC", String.valueOf(200));

            JSONArray events = new JSONArray();

            while (c.moveToNext()) {
                long id = c.getLong(0);
                String category = c.getString(1);
                String tag = c.getString(2);
                String label = null;
                long value = 0;
                long extValue = 0;
                String extJson = null;
                long userId = 0;
                if (!c.isNull(3)) {
                    label = c.getString(3);
                }
                if (!c.isNull(4)) {
                    value = c.getLong(4);
                }
                if (!c.isNull(5)) {
                    extValue = c.getLong(5);
                }
                if (!c.isNull(6)) {
                    extJson = c.getString(6);
                }
                if (!c.isNull(7)) {
                    userId = c.getLong(7);
                }
                long timestamp = c.getLong(8);
                // maxId tracks the largest _id read in this batch, the cut-off for the delete
                // below.
                if (maxId < id) {
                    maxId = id;
                }

                JSONObject player = null;
                // ext_json, when it parses as a JSON object, is the base object; the column values
                // below are put after it and so override its keys of the same name.
                if (!StringUtils.isEmpty(extJson)) {
                    try {
                        player = new JSONObject(extJson);
                    } catch (Exception e) {
                    }
                }
                if (player == null) {
                    player = new JSONObject();
                }

                player.put("category", category);
                player.put("tag", tag);
                if (!StringUtils.isEmpty(label)) {
                    player.put("label", label);
                }
                player.put("value", value);
                // ext_value is sent only when non-zero and user_id only when positive; value is
                // always sent, as 0 when the column is NULL.
                if (extValue != 0) {
                    player.put("ext_value", extValue);
                }
                if (userId > 0) {
                    player.put("user_id", userId);
                }
                player.put("datetime", AppLogManager.formatTime(timestamp));

                events.put(player);
            }
            // a failure while reading returns nothing; once read, the events are returned even if deleting fails
            eventsAsJson = events;
            // A full batch may mean more rows remain, so only rows up to maxId go; for example,
            // with 350 queued, ids 1 to 200 are returned and deleted and 150 stay. A smaller batch
            // means the table was emptied by this read, so all rows are deleted.
            if (eventsAsJson.length() >= 200) {
                String[] args = new String[]{String.valueOf(maxId)};
                database.delete("event", "_id<= ?", args);
            } else {
                database.delete("event", null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return eventsAsJson;
    }

    /**
     * Stores again the events that popEventsAsJson gave, when their upload failed: each keeps its
     * fields in ext_json, which popEventsAsJson reads back, and its time.
     */
    synchronized void restoreEvents(JSONArray events) {
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.optJSONObject(i);
            AppLogEvents.SessionInfo sessionInfo = new AppLogEvents.SessionInfo();
            sessionInfo.category = event.optString("category");
            sessionInfo.tag = event.optString("tag");
            // optString gives an empty string when the key is missing, and insertEvent then leaves
            // label NULL.
            sessionInfo.label = event.optString("label");
            sessionInfo.num = event.optLong("value");
            sessionInfo.value = event.optLong("ext_value");
            // The whole event, with its category, tag and datetime, goes into ext_json, so the
            // next pop parses it back as the base object and then sets the column values over it.
            sessionInfo.extJson = event.toString();
            sessionInfo.userId = event.optLong("user_id");
            // The formatted datetime is turned back into a timestamp, so a restored event keeps
            // its original time rather than the time of restoring.
            sessionInfo.timestamp = AppLogManager.parseTime(event.optString("datetime"));
            insertEvent(sessionInfo);
        }
    }

    public synchronized void insertAnnounce(AnnounceInfo info) {
        if (database != null && database.isOpen()) {
            try {
                ContentValues values = new ContentValues();
                values.put("announce_id", info.id);
                values.put("show_time", System.currentTimeMillis());
                // announce_id is the primary key, so showing the same announcement again
                // overwrites show_time with the current time.
                database.replace("announce_record", null, values);
            } catch (Exception e) {
                if (LogUtil.isDebug()) {
                    Log.e("BaseDBHelper", "insertAnnounce: " + e.getMessage());
                }
            }
        }else {
            LogUtil.debug("LGAppLog","db not establish and open");
        }
    }

    /**
     * Returns -1 when the announcement has no record, the database is not open, or the query
     * fails.
     */
    public synchronized long queryAnnounceShowTime(String id) {
        long showTime = -1;
        Cursor cursor = null;
        if (database != null && database.isOpen()) {
            try {
                cursor = database.query("announce_record", announceColumns, "announce_id  = ? ", new String[]{id}, null, null, null);
                if (cursor.moveToFirst()) {
                    showTime = cursor.getLong(cursor.getColumnIndex("show_time"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeCursor(cursor);
            }
        }else {
            LogUtil.debug("LGAppLog","db not establish and open");
        }
        return showTime;
    }

    public synchronized void insertDownloadExtra(DownloadExtra record) {
        if (database != null && database.isOpen()) {
            // The trim runs before the insert, so right after a new id is added the table can hold
            // 201 rows.
            trimDownloadEvents();
            try {
                ContentValues values = new ContentValues();
                // The view token is the primary key, so a second record with the same token
                // replaces the first.
                values.put("id", record.viewToken);
                values.put("rec_id", record.recId);
                values.put("game_id", record.gameId);
                values.put("position", record.position);
                values.put("notice_id", record.noticeId);
                values.put("package_name", record.recPackageName);
                values.put("cur_time", System.currentTimeMillis());
                database.replace("download_event", null, values);
            } catch (Exception e) {
                LogUtil.error("BaseDBHelper", "insertAnnounce: " + e.getMessage());
            }
        }else {
            LogUtil.debug("LGAppLog","db not establish and open");
        }
    }

    /**
     * Returns null when no row has this id, the database is not open, or the query fails; cur_time
     * is not read back.
     */
    public synchronized DownloadExtra queryDownloadExtra(long id) {
        DownloadExtra record = null;
        Cursor cursor = null;
        if (database != null && database.isOpen()) {
            try {
                cursor = database.query("download_event", downloadEventColumns, "id  = ? ", new String[]{"" + id}, null, null, null);
                if (cursor.moveToFirst()) {
                    record = new DownloadExtra();
                    record.viewToken = cursor.getLong(cursor.getColumnIndex("id"));
                    record.recId = cursor.getLong(cursor.getColumnIndex("rec_id"));
                    record.gameId = cursor.getLong(cursor.getColumnIndex("game_id"));
                    record.position = cursor.getString(cursor.getColumnIndex("position"));
                    record.noticeId = cursor.getLong(cursor.getColumnIndex("notice_id"));
                    record.recPackageName = cursor.getString(cursor.getColumnIndex("package_name"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeCursor(cursor);
            }
        }else {
            LogUtil.debug("LGAppLog","db not establish and open");
        }
        return record;
    }

    // keeps only the 200 newest download events
    private synchronized void trimDownloadEvents() {
        try {
            if (database != null) {
                // LIMIT 200,-1 skips the first 200 rows in descending id order and selects all the
                // rest, so the rows with the 200 largest ids remain.
                database.delete("download_event", "id in (select id from download_event order by id desc limit " + 200 + ",-1)",null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateShareVideoShowCount(int id, int count) {
        try {
            if (database != null) {
                ContentValues values = new ContentValues();
                values.put("show_count", count);
                // share_video_id is stored as text, so the int id is turned into a string to match
                // the rows replaceShareVideos writes.
                database.update("share_video", values, "share_video_id =?", new String[]{String.valueOf(id)});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds share_video from the configured list inside one transaction, keeping each video's
     * earlier show count; for example, stored {5:3, 7:1} with configs 7 and 9 leaves 7 at 1, adds
     * 9 at 0, and deletes 5.
     */
    public void replaceShareVideos(List<GameSDKOption.VideoShareConfig> list) {
        if (database != null && list != null) {
            database.beginTransaction();
            try {
                SparseIntArray showCounts = queryShareVideoShowCounts();
                for (GameSDKOption.VideoShareConfig shareConfig : list) {
                    ContentValues values = new ContentValues();
                    values.put("share_video_id", shareConfig.videoId);
                    values.put("share_video_url", shareConfig.videoUrl);
                    values.put("share_cover_image", shareConfig.coverImage);
                    // SparseIntArray.get returns 0 for an id not stored before, so a new video
                    // starts with a show count of 0.
                    values.put("show_count", showCounts.get(shareConfig.videoId));
                    // Removing each configured id leaves only the stored ids that are no longer in
                    // the list.
                    showCounts.delete(shareConfig.videoId);
                    database.replace("share_video", null, values);
                }
                // the ids left over are no longer configured and get removed
                int size = showCounts.size();
                int[] deleteIds = new int[size];
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        deleteIds[i] = showCounts.keyAt(i);
                    }
                }
                if (deleteIds.length > 0) {
                    StringBuilder sbSql = new StringBuilder();
                    sbSql.append("DELETE FROM ");
                    sbSql.append("share_video");
                    sbSql.append(" WHERE ");
                    sbSql.append("share_video_id");
                    sbSql.append(" in ");
                    sbSql.append('(');
                    for (int i = 0; i < deleteIds.length; i++) {
                        sbSql.append(i > 0 ? "," : "");
                        sbSql.append(deleteIds[i]);
                    }
                    sbSql.append(')');
                    if (LogUtil.isDebug()) {
                        Log.e("LGAppLog", "insertShareVideo: delete " + sbSql.toString());
                    }
                    // The ids are ints from the map, so the IN list holds only numbers; the delete
                    // runs in the same transaction as the replaces.
                    database.execSQL(sbSql.toString());
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                database.endTransaction();
            }
        }

    }

    /**
     * Maps each stored share_video_id to its show count; on a query failure it returns what was
     * read so far, which may be empty.
     */
    private SparseIntArray queryShareVideoShowCounts() {
        SparseIntArray showCount = new SparseIntArray();
        Cursor cursor = null;
        try {
            cursor = database.query("share_video",new String[]{"share_video_id","show_count"}, null, null, null, null, "show_count ASC ");
            while (cursor != null && cursor.moveToNext()) {
                showCount.put(cursor.getInt(cursor.getColumnIndexOrThrow("share_video_id")), cursor.getInt(cursor.getColumnIndexOrThrow("show_count")));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return showCount;
    }

    public GameSDKOption.VideoShareConfig queryShareVideoConfig() {
        if (database != null) {
            GameSDKOption.VideoShareConfig shareConfig = null;
            Cursor cursor = null;
            try {
                // Ordering by show_count with a limit of one picks the share video shown the
                // fewest times.
                cursor = database.query("share_video", shareVideoColumns, null, null, null, null, "show_count ASC ", "  1");
                if (cursor != null && cursor.moveToFirst()) {
                    shareConfig = new GameSDKOption.VideoShareConfig();
                    shareConfig.videoId = cursor.getInt(cursor.getColumnIndexOrThrow("share_video_id"));
                    // The show count is handed back in the extra field of the config.
                    shareConfig.extra = cursor.getInt(cursor.getColumnIndexOrThrow("show_count"));
                    shareConfig.videoUrl = cursor.getString(cursor.getColumnIndexOrThrow("share_video_url"));
                    shareConfig.coverImage = cursor.getString(cursor.getColumnIndexOrThrow("share_cover_image"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Null when the table is empty or the query fails.
            return shareConfig;
        } else {
            return null;
        }
    }
}
