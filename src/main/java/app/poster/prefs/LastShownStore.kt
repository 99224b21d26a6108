package app.poster.prefs

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's preferences (hint flags, "isAdsDisabled", "removeWatermark") and the time the last
 * interstitial ad was shown.
 */
class LastShownStore(context: Context) {

    private val prefs: SharedPreferences = preferences(context)

    /** The app's preferences file. */
    fun getPreferences(): SharedPreferences = prefs

    fun getBoolean(key: String, defValue: Boolean): Boolean = prefs.getBoolean(key, defValue)

    fun getInt(key: String, defValue: Int): Int = prefs.getInt(key, defValue)

    /** Stores [value]; it reads back at once. */
    fun putInt(key: String, value: Int) {
        prefs.edit().putInt(key, value).apply()
    }

    companion object {
        /** Name of the app's preferences file. */
        const val PREFS_NAME = "poster_prefs"
        private const val KEY_LAST_SHOWN = "last_interstitial_time"

        private fun preferences(context: Context): SharedPreferences =
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

        /** When the last interstitial ad was shown (ms since the epoch), 0 if never. */
        @JvmStatic
        fun getLastShownTime(context: Context): Long = preferences(context).getLong(KEY_LAST_SHOWN, 0L)

        @JvmStatic
        fun setLastShownTime(context: Context, time: Long) {
            preferences(context).edit().putLong(KEY_LAST_SHOWN, time).apply()
        }
    }
}
