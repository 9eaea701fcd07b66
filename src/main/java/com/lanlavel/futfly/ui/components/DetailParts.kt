/*
 * Shared building blocks for detail screens: cards, label and value lines, pills, and the loading
 * and failure states of one part. Part picks one of three states from a nullable Result; its
 * loading and failure states both render through Message, which itself sits inside Card. All
 * colors and type styles come from the app theme.
 */
package com.lanlavel.futfly.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.lanlavel.futfly.R
import com.lanlavel.futfly.ui.theme.FutFlyColors
import com.lanlavel.futfly.ui.theme.typography

/** A loading card, a failure card with retry, or the content of a loaded part. */
@Composable
internal fun <T> Part(result: Result<T>?, onRetry: () -> Unit, content: @Composable (T) -> Unit) {
    // Order matters: null means still loading and is checked before isFailure, so getOrThrow in
    // the last branch runs only on a success.
    when {
        result == null -> Message(stringResource(R.string.match_detail_loading))
        result.isFailure -> Message(stringResource(R.string.match_detail_error), onRetry)
        else -> content(result.getOrThrow())
    }
}

/** A white card with an optional bold title. */
@Composable
internal fun Card(title: String?, content: @Composable ColumnScope.() -> Unit) {
    // Fills the width, draws the rounded surface, then pads, so the padding sits inside the
    // colored area.
    Column(
        Modifier.fillMaxWidth().background(FutFlyColors.cardSurface, RoundedCornerShape(14.dp)).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // With a null title the content starts at the top, as in Message.
        title?.let { Text(it, style = typography.titleMedium, fontWeight = FontWeight.Bold) }
        content()
    }
}

/** A label on the left and its value on the right. */
@Composable
internal fun Line(label: String, value: String) {
    Row(Modifier.fillMaxWidth()) {
        // The weight gives the label whatever width the value leaves, so the value sits at the
        // right edge.
        Text(label, Modifier.weight(1f), color = FutFlyColors.secondaryText, style = typography.bodyMedium)
        Text(value, fontWeight = FontWeight.SemiBold, style = typography.bodyMedium)
    }
}

/** Secondary small text. */
@Composable
internal fun Secondary(text: String) = Text(text, color = FutFlyColors.secondaryText, style = typography.labelMedium)

/** A message card, with a retry action when [onRetry] is given. */
@Composable
internal fun Message(text: String, onRetry: (() -> Unit)? = null) {
    Card(null) {
        Text(text, color = FutFlyColors.secondaryText, style = typography.bodyMedium)
        // Without onRetry only the text shows; with it, just the retry label is tappable, not the
        // whole card.
        onRetry?.let {
            Text(
                stringResource(R.string.action_retry),
                Modifier.clickable(onClick = it),
                color = FutFlyColors.accent,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

/** A selectable pill: accent when [active]. */
@Composable
internal fun Chip(text: String, active: Boolean, onClick: () -> Unit) {
    // Active chips swap colors: accent fill with surface-colored text, otherwise surface fill with
    // primary text; the background is applied before the padding, so the fill covers the padded
    // area.
    Text(
        text,
        Modifier.background(if (active) FutFlyColors.accent else FutFlyColors.cardSurface, RoundedCornerShape(99.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 7.dp),
        color = if (active) FutFlyColors.cardSurface else FutFlyColors.primaryText,
        fontWeight = FontWeight.SemiBold,
        style = typography.labelMedium,
    )
}
