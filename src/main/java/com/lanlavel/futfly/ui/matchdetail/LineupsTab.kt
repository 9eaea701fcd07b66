/*
 * Chooses between a loading, error or empty message and one card per lineup, in the order given by
 * LineupsRules.ordered. Each card runs the starters through LineupsRules.players and asks
 * shouldRenderPitch whether to lay them out on a pitch grid or as a plain list, then adds
 * substitutes and the coach. The pitch groups the positioned starters by grid row in ascending
 * order and sorts each row with PitchRowByColumn. Pitch tokens and list rows both build their
 * badges from eventSummary over the whole event list, and both call onPlayer only for players that
 * have an id.
 */
package com.lanlavel.futfly.ui.matchdetail

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.SportsSoccer
import androidx.compose.material3.Icon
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
import com.lanlavel.futfly.data.matchdetail.MatchEvent
import com.lanlavel.futfly.data.matchdetail.MatchLineup
import com.lanlavel.futfly.data.matchdetail.MatchLineupPlayer
import com.lanlavel.futfly.ui.theme.FutFlyColors
import com.lanlavel.futfly.ui.theme.typography

/**
 * The Lineups tab: per team (home first) the formation, the pitch of starters by grid row
 * (or a list when the grid is too sparse), substitutes and coach, with each player's event badges.
 * [lineups] is null while loading; a player tap calls [onPlayer] with the player id.
 */
@Composable
internal fun LineupsTab(
    fixture: LiveFixture,
    lineups: List<MatchLineup>?,
    failed: Boolean,
    events: List<MatchEvent>,
    onPlayer: (Int) -> Unit,
) {
    // The failed flag is read only while lineups is null. A failed reload after an earlier success
    // therefore still shows the earlier lineups.
    when {
        lineups == null -> MatchDetailMessage(if (failed) R.string.match_detail_error else R.string.match_detail_loading)
        // An empty list gets its own message, distinct from the loading state, which null
        // represents.
        lineups.isEmpty() -> MatchDetailMessage(R.string.match_detail_lineups_empty)
        else -> LineupsRules.ordered(lineups, fixture).forEach { lineup -> LineupCard(lineup, events, onPlayer) }
    }
}

/** One team's lineup card. */
@Composable
private fun LineupCard(lineup: MatchLineup, events: List<MatchEvent>, onPlayer: (Int) -> Unit) {
    // Starters pass through LineupsRules.players once, and that same list drives the pitch test,
    // the estimate note and whichever layout is drawn.
    val starters = LineupsRules.players(lineup.starters)
    Column(
        Modifier.fillMaxWidth().background(FutFlyColors.cardSurface, RoundedCornerShape(14.dp)).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The logo has no content description because the team name is written beside it.
            AsyncImage(lineup.teamLogoUrl, null, Modifier.size(28.dp))
            Text(lineup.teamName, Modifier.weight(1f), fontWeight = FontWeight.Bold, style = typography.titleMedium)
            // Formation text appears only when the lineup carries one.
            lineup.formation?.let { Text(it, color = FutFlyColors.secondaryText, fontWeight = FontWeight.SemiBold) }
        }
        // When the pitch test fails, the starters fall back to the same list rows the substitutes
        // use.
        if (LineupsRules.shouldRenderPitch(starters)) {
            Pitch(starters, events, onPlayer)
            // The estimated-positions note can appear only under a drawn pitch, never under the
            // list fallback.
            if (LineupsRules.usesEstimatedPositions(starters)) {
                Text(stringResource(R.string.match_detail_estimated_positions), color = FutFlyColors.secondaryText, style = typography.labelMedium)
            }
        } else {
            starters.forEach { LineupRow(it, events, onPlayer) }
        }
        // The substitutes heading and rows are omitted entirely when the processed list is empty.
        val substitutes = LineupsRules.players(lineup.substitutes)
        if (substitutes.isNotEmpty()) {
            Text(stringResource(R.string.match_detail_substitutes), fontWeight = FontWeight.SemiBold, style = typography.bodyMedium)
            substitutes.forEach { LineupRow(it, events, onPlayer) }
        }
        // The coach row is drawn only when a coach is present, with the photo on a filled circle
        // so a missing image still shows a placeholder disc.
        lineup.coach?.let { coach ->
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                AsyncImage(coach.photoUrl, null, Modifier.size(28.dp).background(FutFlyColors.secondaryFill, CircleShape))
                Text(coach.name, Modifier.weight(1f), style = typography.bodyMedium)
                Text(stringResource(R.string.match_detail_coach), color = FutFlyColors.secondaryText, style = typography.labelMedium)
            }
        }
    }
}

/** Starters on a green pitch: one row per grid row, sorted by column. */
@Composable
private fun Pitch(starters: List<MatchLineupPlayer>, events: List<MatchEvent>, onPlayer: (Int) -> Unit) {
    // The pitch uses a fixed green instead of a theme colour, which is why the tokens, names and
    // badges on it are drawn in white.
    Column(
        Modifier.fillMaxWidth().background(Color(0xFF2E8B57), RoundedCornerShape(12.dp)).padding(vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // positioned pairs each starter with a grid spot. groupBy on the row, then toSortedMap,
        // orders the rows by ascending row key, so groups keyed 3, 1 and 2 are drawn as rows 1, 2
        // and 3 from the top.
        LineupsRules.positioned(starters).groupBy { it.second.row }.toSortedMap().values.forEach { row ->
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
                // Inside a row, PitchRowByColumn sets the left-to-right order, and the grid spot
                // is dropped once sorted.
                row.sortedWith(PitchRowByColumn()).forEach { (player, _) ->
                    Column(
                        Modifier.width(64.dp).clickable(enabled = player.id != null) { player.id?.let(onPlayer) },
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // A player with no shirt number gets an empty white circle.
                        Box(Modifier.size(30.dp).background(Color.White, CircleShape), contentAlignment = Alignment.Center) {
                            Text(player.number?.toString().orEmpty(), fontWeight = FontWeight.Bold, style = typography.labelMedium)
                        }
                        // Only the text after the last space is shown, so "Ab Cd" becomes "Cd",
                        // while a name with no space is shown whole.
                        Text(
                            player.name.substringAfterLast(' '),
                            color = Color.White,
                            textAlign = TextAlign.Center,
                            maxLines = 1,
                            style = typography.labelMedium,
                        )
                        // Badges are tinted white to stand out on the green pitch.
                        EventBadges(LineupsRules.eventSummary(player, events), Color.White)
                    }
                }
            }
        }
    }
}

/** A lineup list row: number, name, position and event badges. */
@Composable
private fun LineupRow(player: MatchLineupPlayer, events: List<MatchEvent>, onPlayer: (Int) -> Unit) {
    // The row is clickable only when the player has an id; without one the tap is disabled and
    // onPlayer is never called.
    Row(
        Modifier.fillMaxWidth().clickable(enabled = player.id != null) { player.id?.let(onPlayer) }.padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // A fixed 24 dp number column keeps the names aligned even when the number is missing.
        Text(player.number?.toString().orEmpty(), Modifier.width(24.dp), color = FutFlyColors.secondaryText, style = typography.labelMedium)
        Text(player.name, Modifier.weight(1f), style = typography.bodyMedium)
        player.position?.let { Text(it, color = FutFlyColors.secondaryText, style = typography.labelMedium) }
        // Badges here take the primary text colour because the row sits on the card surface.
        EventBadges(LineupsRules.eventSummary(player, events), FutFlyColors.primaryText)
    }
}

/** Goal, assist and card badges, then the substitution minutes. */
@Composable
internal fun EventBadges(summary: LineupsRules.EventSummary, color: Color) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(3.dp)) {
        // Badges are drawn in the order the summary lists them. Since the when covers every Badge
        // value as a statement on an enum, adding a value will not compile until it is handled
        // here.
        summary.badges.forEach { badge ->
            when (badge) {
                LineupsRules.Badge.GOAL -> Icon(Icons.Outlined.SportsSoccer, null, Modifier.size(14.dp), tint = color)
                LineupsRules.Badge.ASSIST -> Text("A", color = color, fontWeight = FontWeight.Bold, style = typography.labelMedium)
                LineupsRules.Badge.YELLOW -> Box(Modifier.size(8.dp, 12.dp).background(Color(0xFFF5C518), RoundedCornerShape(2.dp)))
                LineupsRules.Badge.RED -> Box(Modifier.size(8.dp, 12.dp).background(Color(0xFFD44343), RoundedCornerShape(2.dp)))
            }
        }
        // Substitution minutes follow the badges: an up arrow marks coming on and a down arrow
        // marks going off, and both are shown when both are present.
        summary.substitutionIn?.let { Text("↑$it", color = color, style = typography.labelMedium) }
        summary.substitutionOut?.let { Text("↓$it", color = color, style = typography.labelMedium) }
    }
}
