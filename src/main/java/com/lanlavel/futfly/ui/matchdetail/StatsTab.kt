/*
 * Renders a match's team statistics as one rounded card. StatsTab asks StatsRules for a
 * presentation built from the statistics list and the fixture's home and away team ids. It then
 * shows either an empty-state message, or the matchup header followed by five sections in a fixed
 * order. Each section draws StatsRow lines; a row may add a StatsBar made of two StatHalfBar boxes
 * coloured by barColor, and statTitle localises the centre label. Nothing here holds state, so the
 * output depends only on the fixture and statistics passed in.
 */
package com.lanlavel.futfly.ui.matchdetail

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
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
import com.lanlavel.futfly.data.matchdetail.MatchTeamStatistics
import com.lanlavel.futfly.ui.theme.FutFlyColors
import com.lanlavel.futfly.ui.theme.typography

/**
 * The Stats tab — team match statistics grouped into sections by [StatsRules],
 * under a [StatsMatchupHeader], with matchup rows (home value ← stat title → away value)
 * and proportional [StatsBar] splits where the section shows bars.
 */
@Composable
fun StatsTab(
    fixture: LiveFixture,
    statistics: List<MatchTeamStatistics>,
) {
    // Recomputed on every recomposition, since nothing here remembers it; the fixture's home and
    // away ids are what StatsRules receives alongside the raw statistics.
    val presentation = StatsRules.presentation(statistics, fixture.home.id, fixture.away.id)
    // The 18 dp spacing separates the title, header and each non-empty section; a skipped section
    // adds no extra gap because it emits nothing.
    Column(
        Modifier.fillMaxWidth()
            .background(FutFlyColors.cardSurface, RoundedCornerShape(14.dp))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            stringResource(R.string.stats_match_statistics),
            Modifier.fillMaxWidth(),
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            style = typography.titleMedium,
        )
        // When hasRows is false, the matchup header and all sections are skipped, leaving only the
        // card title and the empty-state text.
        if (!presentation.hasRows) {
            Text(
                stringResource(R.string.stats_empty),
                color = FutFlyColors.secondaryText,
                style = typography.bodyMedium,
            )
        } else {
            StatsMatchupHeader(fixture)
            // Section order is fixed here, not by the data; StatsSection drops any list that is
            // empty.
            StatsSection(R.string.stats_snapshot, presentation.snapshot)
            StatsSection(R.string.stats_attack, presentation.attack)
            StatsSection(R.string.stats_possession_passing, presentation.passing)
            StatsSection(R.string.stats_defence_discipline, presentation.defence)
            // The other section passes bars = false, so its rows never draw a split bar even when
            // their shares are present.
            StatsSection(R.string.stats_other, presentation.other, bars = false)
        }
    }
}

/** Crests and names positioned above the two Home/Away stat columns. */
@Composable
private fun StatsMatchupHeader(fixture: LiveFixture) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // Both team halves take equal weight around the padded vs label, which keeps that label
        // centred whatever the name lengths.
        Row(Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
            // A null content description marks the crest as decorative, since the team name
            // follows it.
            AsyncImage(fixture.home.logoUrl, null, modifier = Modifier.size(24.dp))
            Spacer(Modifier.width(6.dp))
            Text(
                fixture.home.name,
                fontWeight = FontWeight.SemiBold,
                style = typography.labelMedium,
                maxLines = 1,
            )
        }
        Text(
            stringResource(R.string.match_detail_vs),
            Modifier.padding(horizontal = 10.dp),
            color = FutFlyColors.secondaryText,
            style = typography.labelMedium,
        )
        // Arrangement.End mirrors the home side, so the away crest sits at the card's right edge.
        Row(
            Modifier.weight(1f),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                fixture.away.name,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.End,
                style = typography.labelMedium,
                maxLines = 1,
            )
            Spacer(Modifier.width(6.dp))
            AsyncImage(fixture.away.logoUrl, null, modifier = Modifier.size(24.dp))
        }
    }
}

/** One stats category: a section title, then its rows separated by hairlines. */
@Composable
private fun StatsSection(
    title: Int,
    rows: List<StatsRules.Row>,
    bars: Boolean = true,
) {
    // Returning early keeps a section title from appearing with no rows under it.
    if (rows.isEmpty()) return
    Column(verticalArrangement = Arrangement.spacedBy(5.dp), horizontalAlignment = Alignment.Start) {
        Text(
            stringResource(title),
            Modifier.fillMaxWidth(),
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            style = typography.titleMedium,
        )
        rows.forEachIndexed { index, row ->
            StatsRow(row, bars)
            // Hairlines go only between rows: three rows (indexes 0 to 2) get dividers after 0 and
            // 1, so two in total.
            if (index < rows.lastIndex) {
                Box(Modifier.fillMaxWidth().height(1.dp).background(FutFlyColors.divider))
            }
        }
    }
}

/** A single stat line: home value ← centred title → away value, over an optional split bar. */
@Composable
private fun StatsRow(
    row: StatsRules.Row,
    bars: Boolean,
) {
    Column(
        Modifier.fillMaxWidth().padding(vertical = 5.dp),
        verticalArrangement = Arrangement.spacedBy(5.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // The home value is end-aligned so it sits against the centre title. The equal weights
            // on both value columns keep the 142 dp title column centred.
            Text(
                row.home.display,
                Modifier.weight(1f),
                fontWeight = if (row.homeLeading) FontWeight.Bold else FontWeight.Medium,
                textAlign = TextAlign.End,
                style = typography.bodyMedium,
            )
            // The title column has a fixed width and wraps to at most two lines, so long localised
            // labels never push the two values apart.
            Text(
                statTitle(row.title),
                Modifier.width(142.dp),
                color = FutFlyColors.secondaryText,
                textAlign = TextAlign.Center,
                maxLines = 2,
                style = typography.labelMedium,
            )
            Text(
                row.away.display,
                Modifier.weight(1f),
                fontWeight = if (row.awayLeading) FontWeight.Bold else FontWeight.Medium,
                textAlign = TextAlign.Start,
                style = typography.bodyMedium,
            )
        }
        // The bars flag comes from StatsSection; StatsBar itself may still draw nothing when
        // shares are missing.
        if (bars) StatsBar(row)
    }
}

/** The proportional home/away split bar; rows without numeric values render nothing. */
@Composable
private fun StatsBar(row: StatsRules.Row) {
    // Both shares must be non-null; if either is null the composable returns and the row shows
    // text only.
    val home = row.homeShare ?: return
    val away = row.awayShare ?: return
    Row(
        Modifier.fillMaxWidth().height(10.dp),
        horizontalArrangement = Arrangement.spacedBy(2.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // One accent colour serves both halves, but StatHalfBar uses it only on a side whose
        // leading flag is set.
        val accent = barColor(row)
        // The home half aligns its fill to the centre end, so a 0.6 share fills the 60% of the
        // home track nearest the middle.
        StatHalfBar(home, row.homeLeading, accent, Modifier.weight(1f), Alignment.End)
        StatHalfBar(away, row.awayLeading, accent, Modifier.weight(1f), Alignment.Start)
    }
}

/** One side of the split bar: the share fills towards the centre, accent only when leading. */
@Composable
private fun StatHalfBar(
    share: Double,
    leading: Boolean,
    color: Color,
    modifier: Modifier,
    alignment: Alignment.Horizontal,
) {
    Box(
        modifier.background(FutFlyColors.secondaryFill, RoundedCornerShape(99.dp)),
        contentAlignment = if (alignment == Alignment.End) Alignment.CenterEnd else Alignment.CenterStart,
    ) {
        // The share is clamped to 0..1, so 1.4 fills the whole half and -0.2 draws nothing. The
        // secondaryFill track behind it always spans the full half. A non-leading side fills with
        // secondaryText at 30% alpha instead of the accent.
        Box(
            Modifier.fillMaxHeight()
                .fillMaxWidth(share.toFloat().coerceIn(0f, 1f))
                .background(
                    if (leading) color else FutFlyColors.secondaryText.copy(alpha = 0.3f),
                    RoundedCornerShape(99.dp),
                ),
        )
    }
}

/**
 * The when has no else, so it must list every Accent value; adding a constant to Accent stops this
 * from compiling until a colour is chosen here.
 */
private fun barColor(row: StatsRules.Row): Color =
    when (row.accent) {
        StatsRules.Accent.WINNER -> FutFlyColors.accent
        StatsRules.Accent.YELLOW -> Color(0xFFC49400)
        StatsRules.Accent.RED -> Color(0xFFD44343)
        StatsRules.Accent.FOUL -> Color(0xFFE58024)
    }

/** Maps a stat title to its localised label; a stat of another type keeps the provider's own name. */
@Composable
private fun statTitle(title: String): String {
    // Titles match exactly and case-sensitively. An unmatched title returns from statTitle inside
    // the when, before stringResource runs, so the provider's text is shown unchanged.
    return stringResource(
        when (title) {
            "Total Shots" -> R.string.stats_total_shots
            "Inside Box" -> R.string.stats_inside_box
            "Outside Box" -> R.string.stats_outside_box
            "On Target" -> R.string.stats_on_target
            "Off Target" -> R.string.stats_off_target
            "Blocked" -> R.string.stats_blocked
            "Corners" -> R.string.stats_corners
            "Offsides" -> R.string.stats_offsides
            "Fouls" -> R.string.stats_fouls
            "Free Kicks" -> R.string.stats_free_kicks
            "Possession" -> R.string.stats_possession
            "Total Passes" -> R.string.stats_total_passes
            "Accurate Passes" -> R.string.stats_accurate_passes
            "Pass Completion" -> R.string.stats_pass_completion
            "Expected Goals (xG)" -> R.string.stats_expected_goals
            "Shot Accuracy" -> R.string.stats_shot_accuracy
            "Goals Prevented" -> R.string.stats_goals_prevented
            "Saves" -> R.string.stats_saves
            "Yellow Cards" -> R.string.stats_yellow_cards
            "Red Cards" -> R.string.stats_red_cards
            else -> return title
        },
    )
}
