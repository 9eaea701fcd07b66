@file:JvmName("AppSettingsStoreKt")

package com.lanlavel.futfly.data.settings

import java.util.Locale

internal fun AppLanguageSetting.localeOrNull(): Locale? =
    languageTag?.let(Locale::forLanguageTag)
