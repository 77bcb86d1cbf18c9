package unnamed;

import android.content.Context;

/**
 * Booleans kept in AlarmioApp's SharedPreferences, one per constant, stored under the constant's
 * name.
 */
public enum InfoFlag {
    INFO_BACKGROUND_PERMISSIONS;

    public boolean getFlag(Context context, boolean defaultValue) {
        return context.getSharedPreferences(AlarmioApp.PREFS_NAME, Context.MODE_PRIVATE).getBoolean(name(), defaultValue);
    }

    public void setFlag(Context context, boolean value) {
        context.getSharedPreferences(AlarmioApp.PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(name(), value).apply();
    }
}
