/*
 * Supplies the bottom-sheet body for the empty live-activities state as a composable lambda with a
 * ColumnScope receiver, so it can be handed straight to a column-scoped content slot. The lambda
 * lays out one full-width, 24dp-padded column holding a bold title and two secondary-colored
 * lines, all read from string resources when composed.
 */
package com.lanlavel.futfly.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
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

/**
 * Being an object, its lambda value is created once and the same instance is reused by every
 * caller.
 */
object LiveActivitiesSheet {

  // Bottom sheet content shown when there are no live activities.
  internal val emptyContent: @Composable ColumnScope.() -> Unit =
    {
      Column(
        modifier =
          Modifier.fillMaxWidth().padding(24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
      ) {
        // Bold weight is applied on top of the titleLarge style.
        Text(
          text =
            stringResource(
              R.string.settings_live_activities,
            ),
          fontWeight = FontWeight.Bold,
          style = typography.titleLarge,
        )
        // The 12dp gap sets the explanation apart from the title, while the next line's 4dp keeps
        // the two messages together.
        Text(
          text =
            stringResource(
              R.string.settings_no_live_activities,
            ),
          modifier = Modifier.padding(top = 12.dp),
          color = FutFlyColors.secondaryText,
          style = typography.bodyMedium,
        )
        // labelMedium makes this detail line smaller than the bodyMedium line above it.
        Text(
          text =
            stringResource(
              R.string.settings_no_live_activities_message,
            ),
          modifier = Modifier.padding(top = 4.dp),
          color = FutFlyColors.secondaryText,
          style = typography.labelMedium,
        )
      }
    }
}
