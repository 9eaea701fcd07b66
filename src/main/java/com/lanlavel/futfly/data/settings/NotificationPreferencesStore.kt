/*
 * Stores the per-event alert switches and the favourite-teams auto-start flag as one versioned
 * JSON string, in the same preferences file that AppSettingsStore uses. Both values are loaded
 * once into Compose state. Each setter changes that state and then calls persist(), which rewrites
 * the whole JSON. Stored text that fails to parse, or that has a different version, is ignored and
 * the defaults apply.
 */
package com.lanlavel.futfly.data.settings

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import org.json.JSONObject

class NotificationPreferencesStore(context: Context) {
    private val preferences: SharedPreferences = context.applicationContext
        .getSharedPreferences("futfly_settings", Context.MODE_PRIVATE)

    var enabled by mutableStateOf(loadEnabled())
        private set

    var autoStartFavoriteTeams by mutableStateOf(loadAutoStart())
        private set

    fun set(preference: NotificationPreference, value: Boolean) {
        if (enabled[preference] == value) return
        // Assigns a new map instead of changing the old one, so the state holder sees a new value
        // and its observers recompose; the map always holds every event because loadEnabled fills
        // them all.
        enabled = enabled + (preference to value)
        persist()
    }

    fun updateAutoStartFavoriteTeams(value: Boolean) {
        if (autoStartFavoriteTeams == value) return
        autoStartFavoriteTeams = value
        persist()
    }

    private fun loadEnabled(): Map<NotificationPreference, Boolean> {
        val stored = decode()
        return if (stored != null) {
            val values = stored.optJSONObject("preferences")
            // Each event defaults to true when its key or the whole preferences object is missing;
            // for example, {"version":1,"preferences":{"goals":false}} turns Goals off and leaves
            // the other six on.
            NotificationPreference.entries.associateWith { values?.optBoolean(it.key(), true) ?: true }
        } else {
            NotificationPreference.entries.associateWith { true }
        }
    }

    private fun loadAutoStart(): Boolean =
        decode()?.optBoolean("autoStartFavoriteTeams", false) ?: false

    /**
     * Returns null on a parse failure or a version other than VERSION, so both loaders fall back
     * to all events on and auto-start off.
     */
    private fun decode(): JSONObject? = runCatching {
        JSONObject(preferences.getString(KEY, "").orEmpty())
            .takeIf { it.optInt("version") == VERSION }
    }.getOrNull()

    private fun persist() {
        val values = JSONObject()
        enabled.forEach { (preference, value) -> values.put(preference.key(), value) }
        preferences.edit()
            .putString(
                KEY,
                JSONObject()
                    .put("version", VERSION)
                    .put("preferences", values)
                    .put("autoStartFavoriteTeams", autoStartFavoriteTeams)
                    .put("lineupsPreferenceMigrated", true)
                    .toString(),
            )
            .apply()
    }

    /**
     * These strings are the stored JSON field names; renaming one makes that saved choice read
     * back as the default, true.
     */
    private fun NotificationPreference.key(): String = when (this) {
        NotificationPreference.MatchStart -> "matchStart"
        NotificationPreference.Lineups -> "lineups"
        NotificationPreference.Goals -> "goals"
        NotificationPreference.RedCards -> "redCards"
        NotificationPreference.HalfTime -> "halfTime"
        NotificationPreference.SecondHalfStart -> "secondHalfStart"
        NotificationPreference.FullTime -> "fullTime"
    }

    private companion object {
        const val KEY = "notifications.remote-alert-preferences.v1"
        const val VERSION = 1
    }
}
