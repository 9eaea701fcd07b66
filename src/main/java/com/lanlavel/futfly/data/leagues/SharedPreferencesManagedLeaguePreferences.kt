/*
 * Backs the league preferences with Android SharedPreferences.
 */
package com.lanlavel.futfly.data.leagues

import android.content.SharedPreferences
import androidx.core.content.edit

class SharedPreferencesManagedLeaguePreferences(private val prefs: SharedPreferences) : ManagedLeaguePreferences {
    override fun get(key: String): String? = prefs.getString(key, null)
    override fun put(key: String, value: String?) {
        prefs.edit {
            // A null value removes the key. The edit extension applies without committing by
            // default, so the write reaches disk asynchronously.
            if (value == null) remove(key) else putString(key, value)
        }
    }
}
