/*
 * Keeps statistics payloads waiting for upload in a one-table SQLite database, one JSON text per
 * row under an autoincrement id. One process-wide instance, built on the application context,
 * serves every caller, and each read or write is synchronized on it. Callers insert payloads, read
 * them all back in id order, and after sending delete everything up to the last id they sent, so
 * rows inserted in between are kept.
 */
package sdk.support.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.norrovia.statistics.entry.ULStatisticsBean;

import java.util.ArrayList;

/**
 * 统计数据的SQLite存储：每行一条待上报的json
 */
public class StatisticsDb extends SQLiteOpenHelper {
    private static final String TABLE = "statistics";
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static StatisticsDb instance;

    private StatisticsDb(Context context) {
        super(context, "ul_statistics.db", null, 1);
    }

    public static synchronized StatisticsDb getInstance(Context context) {
        if (instance == null) {
            // Holding the application context keeps the helper from pinning whatever activity or
            // service asked first.
            instance = new StatisticsDb(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The id column gives both the read order and the cut-off point for deleteUpTo.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, updata TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 插入一条数据，返回表中的总条数
     */
    public synchronized long insert(String upData) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("updata", upData);
        db.insert(TABLE, null, values);
        // The count covers every row after this insert: with three rows already stored, this
        // returns 4.
        return DatabaseUtils.queryNumEntries(db, TABLE);
    }

    public synchronized ArrayList<ULStatisticsBean> queryAll() {
        ArrayList<ULStatisticsBean> beans = new ArrayList<>();
        // Sorting by id returns payloads oldest first, so the last bean's id marks everything
        // read.
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"id", "updata"},
                null, null, null, null, "id");
        while (cursor.moveToNext()) {
            beans.add(new ULStatisticsBean(cursor.getInt(0), cursor.getString(1)));
        }
        cursor.close();
        return beans;
    }

    /**
     * 删除id不大于给定id的数据
     */
    public synchronized void deleteUpTo(int id) {
        // deleteUpTo(5) removes ids 1 to 5 and keeps a row with id 6 inserted after queryAll ran.
        getWritableDatabase().delete(TABLE, "id <= ?", new String[]{String.valueOf(id)});
    }
}
