/*
 * Hosts the app's Compose content: it shows the splash screen, draws edge to edge and keeps one
 * settings store across recompositions. The selected language rebuilds a configuration context
 * that replaces LocalContext, so resources read inside the theme follow that language.
 */
package com.lanlavel.futfly

import android.content.res.Configuration
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.material3.Surface
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import com.lanlavel.futfly.data.settings.AppSettingsStore
import com.lanlavel.futfly.data.settings.localeOrNull
import com.lanlavel.futfly.ui.shell.FutFlyAppShell
import com.lanlavel.futfly.ui.theme.FutFlyColors
import com.lanlavel.futfly.ui.theme.FutFlyTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Installed before super.onCreate, as the splash screen library expects.
        installSplashScreen()
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            // remember keeps a single store instead of creating one on each recomposition.
            val appSettings = remember { AppSettingsStore(applicationContext) }
            val selectedLanguage = appSettings.language
            // Context whose resources follow the language chosen in the app settings
            val localizedContext = remember(selectedLanguage) {
                // Working on a copy leaves the application's own configuration unchanged.
                Configuration(applicationContext.resources.configuration).apply {
                    // When localeOrNull returns null, setLocale is skipped and the device locale
                    // stays.
                    selectedLanguage.localeOrNull()?.let(::setLocale)
                }.let(applicationContext::createConfigurationContext)
            }
            CompositionLocalProvider(LocalContext provides localizedContext) {
                FutFlyTheme {
                    Surface(color = FutFlyColors.matchesBackground) {
                        FutFlyAppShell(appSettings, this@MainActivity)
                    }
                }
            }
        }
    }
}
