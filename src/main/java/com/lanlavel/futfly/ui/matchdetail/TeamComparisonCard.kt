/*
 * Loads a home-versus-away season comparison for a live fixture and draws it as a card of stat
 * rows. rememberTeamComparison keeps one state holder per side and a LaunchedEffect hands both
 * holders, with the fixture and repository, to TeamComparisonLoad inside a coroutineScope. It
 * returns the rows TeamComparisonRules.rows builds from those holders, or an empty list when the
 * fixture is missing or not eligible. TeamComparisonCard renders the rows under a header of both
 * teams, and each row's metric index picks its label.
 */
package com.lanlavel.futfly.ui.matchdetail

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.lanlavel.futfly.R
import com.lanlavel.futfly.data.live.LiveFixture
import com.lanlavel.futfly.data.matchdetail.MatchDetailRepository
import com.lanlavel.futfly.data.matchdetail.MatchTeamComparison
import com.lanlavel.futfly.ui.theme.FutFlyColors
import com.lanlavel.futfly.ui.theme.typography
import java.util.concurrent.CancellationException
import kotlinx.coroutines.coroutineScope

@Composable
internal fun rememberTeamComparison(
    fixture: LiveFixture?,
    repository: MatchDetailRepository,
): List<TeamComparisonRules.Row> {
    val fixtureId = fixture?.id
    // Keyed on the fixture id, so switching fixtures gives fresh null holders and the previous
    // match's numbers are never shown for the new one.
    val homeComparison = remember(fixtureId) { mutableStateOf<MatchTeamComparison?>(null) }
    val awayComparison = remember(fixtureId) { mutableStateOf<MatchTeamComparison?>(null) }
    val eligible = fixture != null && TeamComparisonRules.eligible(fixture)
    // Any change in id, season, either team id or eligibility cancels the running load and starts
    // a new one; eligibility turning true is what first triggers a load.
    LaunchedEffect(
        fixtureId,
        fixture?.league?.season,
        fixture?.home?.id,
        fixture?.away?.id,
        eligible,
    ) {
        // Captures a non-null fixture for the rest of the effect, since the parameter itself stays
        // nullable.
        val f = fixture ?: return@LaunchedEffect
        if (!eligible) return@LaunchedEffect
        // Loads one team's season comparison, keeping failures (but not cancellation) as a Result.
        suspend fun load(team: Int): Result<MatchTeamComparison> = try {
            Result.success(
                repository.teamSeasonComparison(team, f.league.id, f.league.season!!)!!,
            )
        } catch (t: CancellationException) {
            throw t
        } catch (t: Exception) {
            Result.failure(t)
        }
        // coroutineScope suspends the effect until the load block and any children it starts
        // finish, and they are cancelled together with the effect.
        coroutineScope(
            TeamComparisonLoad(
                f,
                repository,
                homeComparison,
                awayComparison,
            ),
        )
    }
    // Eligibility is checked again here so a fixture that stops being eligible shows nothing, even
    // if its holders still hold loaded values; before loading finishes both values are null.
    return if (eligible) {
        TeamComparisonRules.rows(homeComparison.value, awayComparison.value)
    } else {
        emptyList()
    }
}

@Composable
internal fun TeamComparisonCard(
    f: LiveFixture,
    rows: List<TeamComparisonRules.Row>,
) {
    // Indexed by row.metric, so the order here must match the metric numbers produced by
    // TeamComparisonRules; an index outside 0 to 8 throws IndexOutOfBoundsException.
    val labels = listOf(
        R.string.comparison_played,
        R.string.comparison_wins,
        R.string.comparison_draws,
        R.string.comparison_losses,
        R.string.comparison_win_percentage,
        R.string.comparison_goals,
        R.string.comparison_conceded,
        R.string.comparison_clean_sheets,
        R.string.comparison_failed,
    )
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(FutFlyColors.cardSurface, RoundedCornerShape(14.dp))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(
            stringResource(R.string.comparison_title),
            style = typography.titleMedium,
            fontWeight = FontWeight.Bold,
        )
        // Home logo and name sit on the left and away name and logo on the right, each name taking
        // half the remaining width.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            AsyncImage(f.home.logoUrl, null, modifier = Modifier.size(24.dp))
            Text(
                f.home.name,
                style = typography.labelMedium,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.weight(1f),
            )
            Text(
                f.away.name,
                style = typography.labelMedium,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.weight(1f),
                textAlign = TextAlign.End,
            )
            AsyncImage(f.away.logoUrl, null, modifier = Modifier.size(24.dp))
        }
        // Each side column has weight 1f around a fixed 112 dp label, so the values line up under
        // the header names across all rows; a missing value shows as a dash.
        rows.forEach { row ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    row.home ?: "-",
                    style = typography.bodyMedium,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.weight(1f),
                )
                Text(
                    stringResource(labels[row.metric]),
                    style = typography.labelMedium,
                    color = FutFlyColors.secondaryText,
                    modifier = Modifier.width(112.dp),
                    textAlign = TextAlign.Center,
                )
                Text(
                    row.away ?: "-",
                    style = typography.bodyMedium,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.weight(1f),
                    textAlign = TextAlign.End,
                )
            }
        }
    }
}
