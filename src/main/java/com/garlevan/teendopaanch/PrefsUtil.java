/*
 * Static helpers that read and write single int, long and string values in one private
 * SharedPreferences file chosen by prefsName. Each call opens that file by name, and each setter
 * commits before it returns.
 */
package com.garlevan.teendopaanch;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {

    /**
     * Public and not final, and RateHelper opens the same file through it, so changing it moves
     * every helper here and the rate counters to another file.
     */
    public static String prefsName = "game_perf";

    /**
     * defValue must not be null, because it is unboxed to int; a key stored with another type
     * makes SharedPreferences throw ClassCastException.
     */
    public static Integer getInt(Context context, String key, Integer defValue) {
        SharedPreferences pref =
                context.getSharedPreferences(prefsName,
                        Context.MODE_PRIVATE);
        return pref.getInt(key, defValue);
    }

    /**
     * Same rule as getInt: a null default is unboxed and throws.
     */
    public static Long getLong(Context context, String key, Long defValue) {
        SharedPreferences pref =
                context.getSharedPreferences(prefsName,
                        Context.MODE_PRIVATE);
        return pref.getLong(key, defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        SharedPreferences pref =
                context.getSharedPreferences(prefsName,
                        Context.MODE_PRIVATE);
        return pref.getString(key, defValue);
    }

    public static void setInt(Context context, String key, Integer value) {
        SharedPreferences pref =
                context.getSharedPreferences(prefsName,
                        Context.MODE_PRIVATE);
        // Each setter writes one key in its own editor, so storing several values takes several
        // separate disk writes.
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, value);
        // commit writes synchronously, so a getter called right after sees the new value.
        editor.commit();
    }

    public static void setLong(Context context, String key, Long value) {
        SharedPreferences pref =
                context.getSharedPreferences(prefsName,
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static void setString(Context context, String key, String value) {
        SharedPreferences pref =
                context.getSharedPreferences(prefsName,
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.commit();
    }

}
