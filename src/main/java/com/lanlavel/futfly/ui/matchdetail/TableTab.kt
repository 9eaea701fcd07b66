/*
 * Loads league standings for a live fixture and renders them as a table tab. rememberTableData
 * holds a TableData in Compose state, fetches groups from MatchDetailRepository in a
 * LaunchedEffect, and merges each result into the previous groups through TableRules.preserve.
 * TableTab consumes that snapshot: it checks TableRules.supported, picks the group for the
 * fixture, and otherwise shows a loading, error or empty message. FullStandingsTable lays out a
 * header row and one row per team, with fixed column widths shared between Header and Value cells.
 */
package com.lanlavel.futfly.ui.matchdetail

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.lanlavel.futfly.R
import com.lanlavel.futfly.data.live.LiveFixture
import com.lanlavel.futfly.data.matchdetail.MatchDetailRepository
import com.lanlavel.futfly.data.matchdetail.MatchStandingRow
import com.lanlavel.futfly.ui.theme.FutFlyColors
import com.lanlavel.futfly.ui.theme.typography
import java.util.concurrent.CancellationException

@Composable
internal fun rememberTableData(fixture: LiveFixture?, repository: MatchDetailRepository): TableData {
    // Keyed on the fixture id, so switching to another fixture starts from a fresh TableData
    // instead of keeping the previous match's groups.
    val state = remember(fixture?.id) { mutableStateOf(TableData()) }
    val identity = fixture
    val supported = identity != null && TableRules.supported(identity)
    // The fetch restarts whenever the fixture id, its league, its season or its supported status
    // changes, and Compose cancels the previous run.
    LaunchedEffect(identity?.id, identity?.league?.id, identity?.league?.season, supported) {
        val current = identity ?: return@LaunchedEffect
        if (!supported) return@LaunchedEffect
        // The loading flag is raised only when no groups are held yet, so a refetch keeps the
        // existing table on screen; any earlier failure flag is cleared.
        state.value = state.value.copy(loading = state.value.groups.isEmpty(), failed = false)
        // Cancellation is rethrown; any other error becomes a failed result.
        val result = try {
            Result.success(repository.standingsGroups(current.league.id, current.league.season!!))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
        // The copy arguments read state.value before it is reassigned, so both preserve and the
        // failed check see the groups held before this fetch. For example, a failed refetch with 2
        // groups already shown gives failed = false, and the old table stays.
        state.value = state.value.copy(
            groups = TableRules.preserve(state.value.groups, result),
            loading = false,
            failed = result.isFailure && state.value.groups.isEmpty(),
        )
    }
    return state.value
}

@Composable
internal fun TableTab(fixture: LiveFixture, data: TableData) {
    // Unsupported fixtures get a message instead of data; only the KNOCKOUT reason has its own
    // text, and every other reason shares the generic one.
    if (!TableRules.supported(fixture)) {
        TableMessage(
            when (TableRules.unsupportedReason(fixture)) {
                TableRules.Unsupported.KNOCKOUT -> R.string.table_knockout_unavailable
                else -> R.string.table_match_unavailable
            },
        )
        return
    }
    // Group selection is recomputed only when the loaded groups or the fixture change, not on
    // every recomposition.
    val selected = remember(data.groups, fixture) {
        TableRules.selected(TableRules.groups(data.groups, fixture), fixture)
    }
    when {
        selected != null -> FullStandingsTable(selected.rows, fixture)
        data.loading -> TableMessage(R.string.table_loading)
        data.failed -> TableMessage(R.string.table_error)
        else -> TableMessage(R.string.table_empty)
    }
}

@Composable
private fun FullStandingsTable(rows: List<MatchStandingRow>, fixture: LiveFixture) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White, RoundedCornerShape(14.dp))
            .padding(16.dp),
    ) {
        // Header widths of 22, 66, 34 and 36 dp must match the Value cells below so the columns
        // line up; the team column takes the remaining width.
        Row(modifier = Modifier.fillMaxWidth().padding(bottom = 5.dp)) {
            Header("#", Modifier.width(22.dp), TextAlign.Start)
            Header(stringResource(R.string.standings_team), Modifier.weight(1f), TextAlign.Start)
            Header("P", Modifier.width(22.dp), TextAlign.Center)
            Header("W-D-L", Modifier.width(66.dp), TextAlign.Center)
            Header("GD", Modifier.width(34.dp), TextAlign.Center)
            Header("Pts", Modifier.width(36.dp), TextAlign.End)
        }
        rows.forEachIndexed { index, row ->
            if (index > 0) Box(modifier = Modifier.fillMaxWidth().padding(start = 26.dp).height(1.dp).background(FutFlyColors.divider))
            // Rows for which TableRules.highlighted is true get the accent colour and bold weight
            // in the rank and name cells.
            val focused = TableRules.highlighted(row, fixture)
            Row(modifier = Modifier.fillMaxWidth().padding(vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    TableRules.rank(row),
                    modifier = Modifier.width(22.dp),
                    color = if (focused) FutFlyColors.accent else FutFlyColors.secondaryText,
                    fontWeight = if (focused) FontWeight.Bold else FontWeight.Medium,
                    style = typography.bodyMedium,
                )
                Row(modifier = Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
                    // The logo has no content description because the team name follows it in the
                    // same row.
                    AsyncImage(model = row.teamLogoUrl, contentDescription = null, modifier = Modifier.size(22.dp))
                    Spacer(Modifier.width(6.dp))
                    Text(
                        row.teamName,
                        color = if (focused) FutFlyColors.accent else FutFlyColors.primaryText,
                        fontWeight = if (focused) FontWeight.Bold else FontWeight.Medium,
                        maxLines = 1,
                        style = typography.bodyMedium,
                    )
                }
                Value(TableRules.played(row), Modifier.width(22.dp))
                Value(TableRules.record(row), Modifier.width(66.dp))
                Value(TableRules.goalDifference(row), Modifier.width(34.dp))
                // Points is the only value cell aligned to the end and set bold, matching the Pts
                // header.
                Value(TableRules.points(row), Modifier.width(36.dp), TextAlign.End, FontWeight.Bold)
            }
        }
    }
}

@Composable
private fun Header(value: String, modifier: Modifier, alignment: TextAlign) =
    Text(
        value,
        modifier = modifier,
        color = FutFlyColors.secondaryText,
        fontWeight = FontWeight.SemiBold,
        textAlign = alignment,
        maxLines = 1,
        style = typography.labelMedium,
    )

/**
 * Stat cells default to centred, medium-weight text on one line; only the points cell overrides
 * alignment and weight.
 */
@Composable
private fun Value(
    value: String,
    modifier: Modifier,
    alignment: TextAlign = TextAlign.Center,
    weight: FontWeight = FontWeight.Medium,
) = Text(value, modifier = modifier, fontWeight = weight, textAlign = alignment, maxLines = 1, style = typography.bodyMedium)

/**
 * Takes a string resource id and shows it in the same white rounded card style as the table.
 */
@Composable
private fun TableMessage(message: Int) {
    Column(
        modifier = Modifier.fillMaxWidth().background(Color.White, RoundedCornerShape(14.dp)).padding(20.dp),
    ) { Text(stringResource(message), color = FutFlyColors.secondaryText, style = typography.bodyMedium) }
}
