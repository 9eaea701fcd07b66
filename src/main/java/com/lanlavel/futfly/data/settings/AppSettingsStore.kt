/*
 * Keeps app-wide settings in the futfly_settings preferences file. The language is held as Compose
 * state, read from storage once and written back when it changes, while the permission-asked flag
 * is read and written directly on each access.
 */
package com.lanlavel.futfly.data.settings

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class AppSettingsStore(context: Context) {
    private val preferences: SharedPreferences = context.applicationContext
        .getSharedPreferences("futfly_settings", Context.MODE_PRIVATE)

    /**
     * A missing or unrecognised stored string resolves to System through from().
     */
    var language by mutableStateOf(
        AppLanguageSetting.from(preferences.getString(LANGUAGE_KEY, AppLanguageSetting.System.storageValue)),
    )
        private set

    /**
     * Returns early when nothing changes, so no redundant write happens; otherwise it updates the
     * state first and then saves in the background with apply().
     */
    fun selectLanguage(value: AppLanguageSetting) {
        if (language == value) return
        language = value
        preferences.edit().putString(LANGUAGE_KEY, value.storageValue).apply()
    }

    /** Set once FutFly has asked for the notification permission: after a second denial the system no longer asks or explains. */
    var notificationPermissionAsked: Boolean
        get() = preferences.getBoolean(PERMISSION_ASKED_KEY, false)
        set(value) = preferences.edit().putBoolean(PERMISSION_ASKED_KEY, value).apply()

    companion object {
        const val LANGUAGE_KEY = "app.language"
        const val PERMISSION_ASKED_KEY = "notifications.permission-asked"
    }
}
