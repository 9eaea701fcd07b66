/*
 * Shows a rounded status row only when the data is stale. The row holds an icon and a label that
 * switch together between a paused state for live data and a cached-data state. It also shows an
 * optional last-updated time and an optional retry action. The composable returns before emitting
 * anything when stale is false. The private helper formats the timestamp as a short localized
 * clock time in the device's default zone and locale.
 */
package com.lanlavel.futfly.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PauseCircle
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.lanlavel.futfly.R
import com.lanlavel.futfly.ui.theme.FutFlyColors
import com.lanlavel.futfly.ui.theme.typography

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale

@Composable
fun DataStatusBanner(
    stale: Boolean,
    lastUpdated: Instant?,
    liveData: Boolean = false,
    onRetry: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    // This early return emits no UI, so callers can place the banner unconditionally; the passed
    // modifier is unused in that case.
    if (!stale) return
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(FutFlyColors.secondaryFill, RoundedCornerShape(12.dp))
            .border(1.dp, FutFlyColors.subtleBorder, RoundedCornerShape(12.dp))
            .padding(horizontal = 12.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // liveData selects both this icon and the label below, keeping them paired: the pause icon
        // with the paused string, and the refresh icon with the cached string.
        Icon(
            imageVector = if (liveData) Icons.Outlined.PauseCircle else Icons.Outlined.Refresh,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = FutFlyColors.secondaryText,
        )
        Spacer(Modifier.width(8.dp))
        // weight(1f) gives the text column all remaining width, which pushes the retry label to
        // the row's end.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            Text(
                text = stringResource(if (liveData) R.string.status_paused else R.string.data_status_cached),
                style = typography.labelMedium,
                fontWeight = FontWeight.SemiBold,
                color = FutFlyColors.primaryText,
            )
            // The second line appears only when a timestamp is known, and the formatted time fills
            // the argument of the last-updated string.
            lastUpdated?.let {
                Text(
                    text = stringResource(R.string.data_status_last_updated, lastUpdatedText(it)),
                    style = typography.labelSmall,
                    color = FutFlyColors.secondaryText,
                )
            }
        }
        // No retry control is drawn when onRetry is null. Padding applied after clickable enlarges
        // the tap area around the label.
        onRetry?.let {
            Text(
                text = stringResource(R.string.action_retry),
                modifier = Modifier
                    .clickable(onClick = it)
                    .padding(8.dp),
                style = typography.labelMedium,
                color = FutFlyColors.accent,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

/**
 * Only the time of day is formatted, in SHORT style, so the date is dropped: an instant from
 * yesterday shows just its clock time.
 */
private fun lastUpdatedText(instant: Instant): String {
    return DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT)
        .withLocale(Locale.getDefault())
        .format(instant.atZone(ZoneId.systemDefault()))
}
