/*
 * Reads and writes int and string settings by key in one private SharedPreferences file named
 * "cards", so every instance, in any activity or test, sees the same values.
 */
package in.nitish.cards.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The card settings, kept in the app's SharedPreferences. Unset values read as 0 or "".
 */
public class Preferences {

    private final SharedPreferences sharedPreferences;

    public Preferences(Context context) {
        sharedPreferences = context.getSharedPreferences("cards", Context.MODE_PRIVATE);
    }

    /**
     * apply() changes the in-memory values at once and writes to disk in the background, so a
     * getInt right after this call already sees the new value.
     */
    public void storeInt(String key, int value) {
        sharedPreferences.edit().putInt(key, value).apply();
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        return sharedPreferences.getInt(key, defaultValue);
    }

    public void storeString(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        return sharedPreferences.getString(key, defaultValue);
    }
}
