/*
 * Pairs each language choice with the string it is stored under and an optional language tag;
 * unknown or null stored values read back as System, which has no Locale.
 */
package com.lanlavel.futfly.data.settings

import java.util.Locale

enum class AppLanguageSetting(val storageValue: String, val languageTag: String?) {
    System("system", null),
    Turkish("turkish", "tr"),
    English("english", "en"),
    Spanish("spanish", "es");

    companion object {
        fun from(value: String?): AppLanguageSetting =
            entries.firstOrNull { it.storageValue == value } ?: System
    }
}

internal fun AppLanguageSetting.localeOrNull(): Locale? =
    languageTag?.let(Locale::forLanguageTag)
