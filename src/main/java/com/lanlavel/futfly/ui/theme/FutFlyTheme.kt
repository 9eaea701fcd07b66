/*
 * Wraps content in a Material 3 light scheme whose primary, background, surface, text and outline
 * roles come from FutFlyColors, using the app's typography. Roles that are not passed keep
 * lightColorScheme's defaults.
 */
package com.lanlavel.futfly.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

/** The Material 3 theme over [FutFlyColors] and [typography]. */
@Composable
fun FutFlyTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = lightColorScheme(
            primary = FutFlyColors.accent,
            background = FutFlyColors.matchesBackground,
            onBackground = FutFlyColors.primaryText,
            surface = FutFlyColors.cardSurface,
            onSurface = FutFlyColors.primaryText,
            onSurfaceVariant = FutFlyColors.secondaryText,
            outline = FutFlyColors.border,
        ),
        typography = typography,
        content = content,
    )
}
