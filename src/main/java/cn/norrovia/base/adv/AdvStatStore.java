/*
 * Counts per-key totals in the ADV_STAT preferences file, storing beside each value a
 * key+"_period" string for the period it was counted in. getCount returns 0 when that string
 * differs from the current period, and addCount adds to getCount's result, so a counter restarts
 * at the first add of a new period.
 */
package cn.norrovia.base.adv;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.Calendar;

import cn.norrovia.base.NorroVia;
import cn.norrovia.utils.ConfigStore;

/**
 * The d, w, m and y stat counters, kept in preferences with the day, week (from Monday), month
 * or year they were counted in. A counter from an earlier period reads as 0.
 */
public class AdvStatStore {
    private static final String FILE_NAME = "ADV_STAT";
    private static final String PERIOD_SUFFIX = "_period";
    private static final AdvStatStore instance = new AdvStatStore();

    public static AdvStatStore getInstance() {
        return instance;
    }

    public long getCount(String key) {
        Context context = NorroVia.getApplication();
        // A key never written has no stored period, and a 'd' key read the day after its last add
        // also fails this check, so both read as 0.
        if (!period(key).equals(ConfigStore.getInstance().getString(context, FILE_NAME, key + PERIOD_SUFFIX, ""))) {
            return 0;
        }
        return ConfigStore.getInstance().getLong(context, FILE_NAME, key, 0L);
    }

    public void addCount(String key, long count) {
        Context context = NorroVia.getApplication();
        long total = getCount(key) + count;
        ConfigStore.getInstance().putString(context, FILE_NAME, key + PERIOD_SUFFIX, period(key));
        ConfigStore.getInstance().putLong(context, FILE_NAME, key, total);
    }

    private static String period(String key) {
        Calendar now = Calendar.getInstance();
        // Adding the zone and daylight offsets turns UTC millis into local millis, so the division
        // counts local midnights since the epoch.
        long day = (now.getTimeInMillis() + now.get(Calendar.ZONE_OFFSET) + now.get(Calendar.DST_OFFSET)) / DateUtils.DAY_IN_MILLIS;
        // Only the first character matters, and an empty key throws
        // StringIndexOutOfBoundsException here.
        switch (key.charAt(0)) {
            case 'd':
                return String.valueOf(day);
            // Day 0 gives 0 and day 4, the first Monday, gives 1, so each week number begins on a
            // Monday.
            case 'w':
                // 1970-01-01 was a Thursday.
                return String.valueOf((day + 3) / 7);
            case 'm':
                // MONTH is zero-based, so January ends in 0; the year prefix keeps the same month
                // of different years apart.
                return now.get(Calendar.YEAR) + "-" + now.get(Calendar.MONTH);
            default:
                return String.valueOf(now.get(Calendar.YEAR));
        }
    }
}
