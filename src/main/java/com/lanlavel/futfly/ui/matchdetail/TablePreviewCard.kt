/*
 * Fetches league standings for a match and draws them as a compact table card.
 * rememberTablePreview keeps the fetched rows in composition state tied to the fixture id. It
 * starts a fetch when the fixture id, league, season or eligibility changes, and merges each
 * outcome into the previous rows through TablePreviewRules.preserve. TablePreviewCard draws a
 * header row, then one row per standing. TablePreviewRules decides which rows are shown, how ranks
 * read and which rows are tinted.
 */
package com.lanlavel.futfly.ui.matchdetail

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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

/**
 * Loads the league standings and decides which rows the Table preview card shows,
 * keyed on the fixture id so a refreshed [fixture] instance with the same id does
 * not restart the fetch. Returns an empty list when the fixture is not eligible.
 */
@Composable
internal fun rememberTablePreview(
    fixture: LiveFixture?,
    repository: MatchDetailRepository,
): List<MatchStandingRow> {
    val fixtureId = fixture?.id
    // remember is keyed on the fixture id, so switching to another fixture starts from an empty
    // list. Without the key, the old match's table could briefly show under the new one.
    val standings = remember(fixtureId) {
        mutableStateOf<List<MatchStandingRow>>(emptyList())
    }
    val eligible = fixture != null && TablePreviewRules.eligible(fixture)
    // Derived keys so the loader does not restart on unrelated fixture changes,
    // but re-runs when eligibility turns true.
    val leagueId = fixture?.league?.id
    val season = fixture?.league?.season
    // The lambda captures the fixture from the composition that launched it. A later instance
    // whose four keys are unchanged does not reach a running effect.
    LaunchedEffect(fixtureId, leagueId, season, eligible) {
        // When no fetch is made, the stored standings keep their last value instead of being
        // cleared.
        if (fixture == null || !eligible) return@LaunchedEffect
        // The fetch is wrapped in a Result so that errors reach preserve as data and do not end
        // the effect with an exception. If season is null, the !! throws NullPointerException,
        // which the Exception branch records as a failure.
        val result = try {
            Result.success(
                repository.standings(
                    leagueID = fixture.league.id,
                    season = fixture.league.season!!,
                )
            )
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that a key change or leaving composition stops the
            // coroutine. Otherwise it would be stored as an ordinary failure.
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
        // preserve receives both the current rows and the Result, so the rules in
        // TablePreviewRules choose what survives a failure. Writing to the state object triggers
        // recomposition with the new list.
        standings.value = TablePreviewRules.preserve(standings.value, result)
    }
    // TablePreviewRules.rows decides which of the fetched standings the card actually shows.
    return if (eligible) TablePreviewRules.rows(standings.value) else emptyList()
}

/**
 * A compact standings block. Rows that [TablePreviewRules.highlighted] marks for
 * the fixture get the accent color at 12% alpha as background.
 */
@Composable
internal fun TablePreviewCard(fixture: LiveFixture, rows: List<MatchStandingRow>) {
    // Column widths of 26, 34, 40 and 42 dp are repeated in the header and in each data row. The
    // team column takes the remaining space, so changing one width means changing its twin to keep
    // the columns aligned.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(FutFlyColors.cardSurface, RoundedCornerShape(14.dp))
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(R.string.match_detail_standings),
            style = typography.titleMedium,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(10.dp))
        // Column headers.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 6.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Text(
                text = stringResource(R.string.standings_rank),
                modifier = Modifier.width(26.dp),
                style = typography.labelMedium,
                color = FutFlyColors.secondaryText,
                fontWeight = FontWeight.Bold,
            )
            Text(
                text = stringResource(R.string.standings_team),
                modifier = Modifier.weight(1f),
                style = typography.labelMedium,
                color = FutFlyColors.secondaryText,
                fontWeight = FontWeight.Bold,
            )
            Text(
                text = stringResource(R.string.standings_played),
                modifier = Modifier.width(34.dp),
                style = typography.labelMedium,
                color = FutFlyColors.secondaryText,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
            Text(
                text = stringResource(R.string.standings_goal_difference),
                modifier = Modifier.width(40.dp),
                style = typography.labelMedium,
                color = FutFlyColors.secondaryText,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
            Text(
                text = stringResource(R.string.standings_points),
                modifier = Modifier.width(42.dp),
                style = typography.labelMedium,
                color = FutFlyColors.secondaryText,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.End,
            )
        }
        // An empty list draws only the title and the header row.
        rows.forEach { row ->
            val highlighted = TablePreviewRules.highlighted(row, fixture)
            // For example, an accent colour at 12% alpha gives a faint tint. Other rows stay
            // transparent but keep the same rounded shape and padding.
            val rowColor = if (highlighted) {
                FutFlyColors.accent.copy(alpha = 0.12f)
            } else {
                Color.Transparent
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 42.dp)
                    .background(rowColor, RoundedCornerShape(10.dp))
                    .padding(horizontal = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // rankText formats the rank, so its null or edge cases are handled there rather
                // than here.
                Text(
                    text = TablePreviewRules.rankText(row.rank),
                    modifier = Modifier.width(26.dp),
                    style = typography.bodyMedium,
                )
                Row(
                    modifier = Modifier.weight(1f),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The logo is decorative because the team name sits beside it, so it has no
                    // content description.
                    AsyncImage(
                        model = row.teamLogoUrl,
                        contentDescription = null,
                        modifier = Modifier.size(22.dp),
                    )
                    Spacer(Modifier.width(8.dp))
                    // One line keeps long team names from growing the row beyond its 42 dp
                    // minimum.
                    Text(
                        text = row.teamName,
                        style = typography.bodyMedium,
                        maxLines = 1,
                    )
                }
                // A missing played, goal difference or points value is shown as 0, not left blank.
                Text(
                    text = (row.played ?: 0).toString(),
                    modifier = Modifier.width(34.dp),
                    style = typography.bodyMedium,
                    textAlign = TextAlign.Center,
                )
                Text(
                    text = (row.goalDifference ?: 0).toString(),
                    modifier = Modifier.width(40.dp),
                    style = typography.bodyMedium,
                    textAlign = TextAlign.Center,
                )
                // Points are end-aligned to match their header and set semibold as the main figure
                // of the row.
                Text(
                    text = (row.points ?: 0).toString(),
                    modifier = Modifier.width(42.dp),
                    style = typography.bodyMedium,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.End,
                )
            }
        }
    }
}
