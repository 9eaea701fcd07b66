/*
 * Builds the head-to-head tab of the match detail screen in Jetpack Compose. H2hTab turns the
 * fixture list and the current match into an H2hRules summary, then shows either a summary card
 * plus a card of past meetings, or one message card for the loading, error or empty state. The
 * summary fixes a left and a right team, and every helper below places wins, goals, scores and
 * logos by that side rather than by home or away. The helpers hold no state and read everything
 * from the Summary and Meeting values passed down.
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
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.lanlavel.futfly.R
import com.lanlavel.futfly.data.live.LiveFixture
import com.lanlavel.futfly.data.live.LiveTeam
import com.lanlavel.futfly.ui.theme.FutFlyColors
import com.lanlavel.futfly.ui.theme.typography
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

@Composable
fun H2hTab(
    current: LiveFixture,
    fixtures: List<LiveFixture>,
    loading: Boolean,
    failed: Boolean,
) {
    // Keyed on both inputs, so the presentation is rebuilt only when the current fixture or the
    // list changes, not on every recomposition.
    val summary = remember(current, fixtures) { H2hRules.presentation(fixtures, current) }
    when {
        // Branch order matters: meetings win over the flags, so data already shown stays visible
        // during a reload or after a failure, and loading is checked before failed.
        summary.meetings.isNotEmpty() -> Column(
            Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            H2hSummary(summary)
            // This card pads only horizontally because each meeting row adds its own vertical
            // padding and divider.
            Column(
                Modifier.fillMaxWidth().background(Color.White, RoundedCornerShape(14.dp)).padding(horizontal = 16.dp)
            ) { summary.meetings.forEach { H2hMeetingRow(it, summary) } }
        }
        loading -> H2hSurface(R.string.h2h_loading)
        failed -> H2hSurface(R.string.h2h_error)
        else -> H2hSurface(R.string.h2h_empty)
    }
}

@Composable
private fun H2hSummary(summary: H2hRules.Summary) {
    Column(
        Modifier.fillMaxWidth().background(Color.White, RoundedCornerShape(14.dp)).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The two equal weights share the width left after the "vs" label, so long team names wrap
        // inside their half instead of pushing the label off centre.
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            H2hTeam(summary.left, Modifier.weight(1f), Alignment.Start)
            Text(stringResource(R.string.match_detail_vs), color = FutFlyColors.secondaryText,
                fontWeight = FontWeight.SemiBold, style = typography.labelMedium)
            H2hTeam(summary.right, Modifier.weight(1f), Alignment.End)
        }
        // Both outer columns use the same wins label, so only their position tells which team each
        // count belongs to.
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
            H2hMetric(summary.leftWins, R.string.h2h_wins, Modifier.weight(1f))
            H2hMetric(summary.draws, R.string.match_detail_draw, Modifier.weight(1f))
            H2hMetric(summary.rightWins, R.string.h2h_wins, Modifier.weight(1f))
        }
        H2hDistribution(summary, Modifier.fillMaxWidth().height(6.dp))
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(summary.leftGoals.toString(), Modifier.weight(1f),
                fontWeight = FontWeight.Bold, style = typography.titleMedium)
            Text(stringResource(R.string.h2h_goals), color = FutFlyColors.secondaryText, style = typography.labelMedium)
            Text(summary.rightGoals.toString(), Modifier.weight(1f),
                fontWeight = FontWeight.Bold, textAlign = TextAlign.End, style = typography.titleMedium)
        }
        // The count is passed twice: once to choose the plural form and once as the format
        // argument.
        Text(
            pluralStringResource(R.plurals.matches_count, summary.meetings.size, summary.meetings.size),
            color = FutFlyColors.secondaryText,
            style = typography.labelMedium,
        )
    }
}

@Composable
private fun H2hTeam(team: LiveTeam, modifier: Modifier, alignment: Alignment.Horizontal) {
    Column(modifier, horizontalAlignment = alignment) {
        // A null content description marks the logo as decorative; the team name beside it carries
        // the meaning.
        AsyncImage(team.logoUrl, null, Modifier.size(30.dp))
        // Any alignment other than Start is treated as End for the text.
        Text(team.name, maxLines = 2, fontWeight = FontWeight.SemiBold,
            textAlign = if (alignment == Alignment.Start) TextAlign.Start else TextAlign.End,
            style = typography.bodyMedium)
    }
}

@Composable
private fun H2hMetric(value: Int, label: Int, modifier: Modifier) {
    Column(modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(value.toString(), fontWeight = FontWeight.Bold, style = typography.titleMedium)
        Text(stringResource(label), color = FutFlyColors.secondaryText, style = typography.labelMedium)
    }
}

@Composable
private fun H2hDistribution(summary: H2hRules.Summary, modifier: Modifier) {
    Row(
        modifier.background(FutFlyColors.secondaryFill, RoundedCornerShape(99.dp)),
        horizontalArrangement = Arrangement.spacedBy(1.dp),
    ) {
        // Coerced to at least 1 so the division cannot be by zero, although this card is only
        // reached with at least one meeting. Example: 5 meetings with 2, 1 and 2 give weights 0.4,
        // 0.2 and 0.4; Row weights are relative, so the segments fill the bar even if the counts
        // do not add up to the total.
        val total = summary.meetings.size.coerceAtLeast(1).toFloat()
        // Zero counts are skipped because Compose's weight modifier rejects a weight that is not
        // positive.
        if (summary.leftWins > 0) Box(Modifier.weight(summary.leftWins / total).fillMaxHeight().background(FutFlyColors.accent))
        // Draws use the same fill as the track, so with the 1dp spacing they read as a neutral
        // stretch between the two coloured sides.
        if (summary.draws > 0) Box(Modifier.weight(summary.draws / total).fillMaxHeight().background(FutFlyColors.secondaryFill))
        if (summary.rightWins > 0) Box(
            Modifier.weight(summary.rightWins / total).fillMaxHeight()
                .background(FutFlyColors.secondaryText.copy(alpha = 0.55f))
        )
    }
}

@Composable
private fun H2hMeetingRow(meeting: H2hRules.Meeting, summary: H2hRules.Summary) {
    Column(Modifier.fillMaxWidth().padding(vertical = 12.dp)) {
        Row(Modifier.fillMaxWidth()) {
            // The kickoff is shown as a medium-length date in the device's time zone and locale,
            // so the same match can show a different day on devices in other zones.
            val date = meeting.fixture.kickoff.atZone(ZoneId.systemDefault())
                .format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM))
            Text(date, Modifier.weight(1f), color = FutFlyColors.secondaryText, style = typography.labelMedium)
            Text(meeting.fixture.league.name, color = FutFlyColors.secondaryText,
                maxLines = 1, style = typography.labelMedium)
        }
        Spacer(Modifier.height(8.dp))
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // The right team gets the negation of leftWasHome, so exactly one side of each row is
            // tagged as home.
            H2hMeetingTeam(summary.left, meeting.leftWasHome, Modifier.weight(1f), Alignment.Start)
            // The minimum width keeps the score column steady across rows, so team names line up
            // from one meeting to the next.
            Column(Modifier.widthIn(min = 70.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Text("${meeting.leftScore} – ${meeting.rightScore}",
                    fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, style = typography.titleMedium)
                // A shootout line takes precedence over the extra-time tag. The non-null
                // assertions rely on hasPenaltyShootoutResult being true only when both penalty
                // scores are set.
                if (meeting.hasPenaltyShootoutResult) {
                    Text(
                        stringResource(R.string.h2h_penalties, meeting.leftPenaltyScore!!, meeting.rightPenaltyScore!!),
                        color = FutFlyColors.secondaryText,
                        style = typography.labelMedium,
                    )
                } else if (meeting.isAfterExtraTime) {
                    Text(
                        stringResource(R.string.h2h_aet),
                        color = FutFlyColors.secondaryText,
                        fontWeight = FontWeight.SemiBold,
                        style = typography.labelMedium,
                    )
                }
            }
            H2hMeetingTeam(summary.right, !meeting.leftWasHome, Modifier.weight(1f), Alignment.End)
        }
        // A 1dp divider closes every row, including the last one in the card.
        Box(Modifier.fillMaxWidth().padding(top = 12.dp).height(1.dp).background(FutFlyColors.divider))
    }
}

@Composable
private fun H2hMeetingTeam(
    team: LiveTeam,
    wasHome: Boolean,
    modifier: Modifier,
    alignment: Alignment.Horizontal,
) {
    // The layout mirrors by alignment. Start gives logo, name, tag, and End gives tag, name, logo,
    // so the logos sit at the outer edges and the home or away tags sit next to the score column.
    Row(modifier, horizontalArrangement = if (alignment == Alignment.Start) Arrangement.Start else Arrangement.End,
        verticalAlignment = Alignment.CenterVertically) {
        if (alignment == Alignment.End) Text(
            stringResource(if (wasHome) R.string.h2h_home else R.string.h2h_away),
            color = FutFlyColors.secondaryText,
            style = typography.labelMedium,
        )
        if (alignment == Alignment.Start) AsyncImage(team.logoUrl, null, Modifier.size(22.dp))
        Text(team.name, maxLines = 1, textAlign = if (alignment == Alignment.Start) TextAlign.Start else TextAlign.End,
            style = typography.bodyMedium, modifier = Modifier.padding(horizontal = 5.dp))
        if (alignment == Alignment.End) AsyncImage(team.logoUrl, null, Modifier.size(22.dp))
        if (alignment == Alignment.Start) Text(
            stringResource(if (wasHome) R.string.h2h_home else R.string.h2h_away),
            color = FutFlyColors.secondaryText,
            style = typography.labelMedium,
        )
    }
}

@Composable
private fun H2hSurface(message: Int) {
    // Uses the same white rounded card as the summary, so the empty, loading and error states keep
    // the tab's look.
    Column(Modifier.fillMaxWidth().background(Color.White, RoundedCornerShape(14.dp)).padding(20.dp)) {
        Text(stringResource(message), color = FutFlyColors.secondaryText, style = typography.bodyMedium)
    }
}
