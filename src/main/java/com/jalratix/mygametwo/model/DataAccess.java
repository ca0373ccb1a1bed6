/*
 * Reads and writes the game's lasting values through two stores. Level, sound and music values
 * pass as strings through getConfig and setConfig, which load or replace one CONFIG row per key
 * using the ConfigDao of the App's DaoSession, and are then parsed back to int or boolean. The
 * other settings and the no-ad deadline go through one SharedPreferences file. Each getter falls
 * back to a fixed default when nothing is stored, so no value needs to be written before its first
 * read.
 */
package com.jalratix.mygametwo.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalratix.mygametwo.App;
import com.jalratix.mygametwo.model.dao.Config;
import com.jalratix.mygametwo.model.dao.ConfigDao;

/**
 * The values the game keeps across restarts. The Config values are rows of the CONFIG table in the
 * app's greenDAO database; the Setting values and the no-ad deadline are in SharedPreferences.
 */
public class DataAccess {

    /**
     * All SharedPreferences values share this one file name, so each getter and setter pair sees
     * the same data.
     */
    private static final String PREFS_NAME = "MyGameTwoSettings";

    //----------Config (greenDAO database)--------------------

    /** @return the level being played, 1..9 */
    public static int getConfig_CURRENT_LEVEL(Context context) {
        // A stored value that is not a decimal integer, or a row whose VALUE is null, makes
        // parseInt throw NumberFormatException. For example, setConfig_CURRENT_LEVEL(ctx, 3)
        // stores "3" and this returns 3.
        return Integer.parseInt(getConfig(context, "CURRENT_LEVEL", "1"));
    }

    public static void setConfig_CURRENT_LEVEL(Context context, int level) {
        setConfig(context, "CURRENT_LEVEL", String.valueOf(level));
    }

    /** @return the highest level unlocked so far */
    public static int getConfig_UNLOCK_LEVEL_MAX(Context context) {
        return Integer.parseInt(getConfig(context, "UNLOCK_LEVEL_MAX", "1"));
    }

    public static void setConfig_UNLOCK_LEVEL_MAX(Context context, int level) {
        setConfig(context, "UNLOCK_LEVEL_MAX", String.valueOf(level));
    }

    public static boolean getConfig_SOUND_IS_ON(Context context) {
        // parseBoolean gives true only for "true" in any letter case, so any other stored text, or
        // a null VALUE, reads as sound off.
        return Boolean.parseBoolean(getConfig(context, "SOUND_IS_ON", "true"));
    }

    public static void setConfig_SOUND_IS_ON(Context context, boolean isOn) {
        setConfig(context, "SOUND_IS_ON", String.valueOf(isOn));
    }

    /** @return 0 plays the four tracks in turn, 1..4 loops track A..D */
    public static int getConfig_BG_MUSIC_MODE(Context context) {
        return Integer.parseInt(getConfig(context, "BG_MUSIC_MODE", "0"));
    }

    public static void setConfig_BG_MUSIC_MODE(Context context, int mode) {
        setConfig(context, "BG_MUSIC_MODE", String.valueOf(mode));
    }

    /** @return the track to play, 1..4 */
    public static int getConfig_BG_MUSIC_PLAY_ID(Context context) {
        return Integer.parseInt(getConfig(context, "BG_MUSIC_PLAY_ID", "1"));
    }

    public static void setConfig_BG_MUSIC_PLAY_ID(Context context, int playId) {
        setConfig(context, "BG_MUSIC_PLAY_ID", String.valueOf(playId));
    }

    private static String getConfig(Context context, String key, String defaultValue) {
        Config config = getConfigDao(context).load(key);
        // The default is used only when no row exists; an existing row with a null VALUE returns
        // null.
        return config != null ? config.getValue() : defaultValue;
    }

    private static void setConfig(Context context, String key, String value) {
        // insertOrReplace overwrites the row with the same key, so repeated sets keep one row per
        // key.
        getConfigDao(context).insertOrReplace(new Config(key, value));
    }

    private static ConfigDao getConfigDao(Context context) {
        // Requires the application object to be App, or the cast throws ClassCastException.
        return ((App) context.getApplicationContext()).getDaoSession().getConfigDao();
    }

    //----------Setting (SharedPreferences)--------------------

    public static boolean getSettingScreenKeepOn(Context context) {
        return getPrefs(context).getBoolean("SCREEN_KEEP_ON", false);
    }

    public static void setSettingScreenKeepOn(Context context, boolean keepOn) {
        // apply() writes to disk in the background; a later getter in the same process already
        // sees the new value.
        getPrefs(context).edit().putBoolean("SCREEN_KEEP_ON", keepOn).apply();
    }

    public static boolean getSettingShowFeedBackBeforeExit(Context context) {
        return getPrefs(context).getBoolean("SHOW_FEEDBACK_BEFORE_EXIT", true);
    }

    public static void setSettingShowFeedBackBeforeExit(Context context, boolean show) {
        getPrefs(context).edit().putBoolean("SHOW_FEEDBACK_BEFORE_EXIT", show).apply();
    }

    public static int getSettingBackPressedCount(Context context) {
        return getPrefs(context).getInt("BACK_PRESSED_COUNT", 0);
    }

    public static void setSettingBackPressedCount(Context context, int count) {
        getPrefs(context).edit().putInt("BACK_PRESSED_COUNT", count).apply();
    }

    /** @return the time (milliseconds since 1970) until which no ads are shown; 0 when none */
    public static long getNoAdDeadline(Context context) {
        // With the default 0, any current time is past the deadline, so ads are allowed.
        return getPrefs(context).getLong("NO_AD_DEADLINE", 0L);
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

}
