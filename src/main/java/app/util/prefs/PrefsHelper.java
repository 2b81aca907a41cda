/*
 * Writes one boolean under a key into the private "app" preferences; commit saves it to disk
 * before returning, unlike apply.
 */
package app.util.prefs;

import android.content.Context;

/**
 * Writes flags to the "app" preferences, where SplashActivity reads them.
 */
public class PrefsHelper {

    public static void save(Context context, String key, boolean value) {
        context.getSharedPreferences("app", Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }
}
