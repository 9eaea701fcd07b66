/*
 * Draws a match timeline as one rounded card. TimelineTab gets a list of items and a map of
 * running scores keyed by event fingerprint from TimelineRules, then draws each item as an event
 * row or a phase marker. Event rows put an EventCard on the home or away side of a fixed-width
 * MinuteRail, or a centred column for neutral events. Titles, colours and detail lines are chosen
 * from the kind TimelineRules assigns to the event. Each card background is its kind colour at low
 * alpha.
 */
package com.lanlavel.futfly.ui.matchdetail

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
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

import com.lanlavel.futfly.R
import com.lanlavel.futfly.data.live.LiveFixture
import com.lanlavel.futfly.data.matchdetail.MatchEvent
import com.lanlavel.futfly.ui.theme.FutFlyColors
import com.lanlavel.futfly.ui.theme.typography

@Composable
fun TimelineTab(events: List<MatchEvent>, fixture: LiveFixture) {
    // Both calls get the same events and fixture, so an event's fingerprint can be looked up in
    // the scores map. Both run again on every recomposition.
    val items = TimelineRules.items(events, fixture)
    val scores = TimelineRules.runningScores(events, fixture)

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(FutFlyColors.cardSurface, RoundedCornerShape(14.dp))
            .padding(horizontal = 12.dp, vertical = 8.dp),
    ) {
        // With no items, only a placeholder line is shown and no rail or markers are drawn.
        if (items.isEmpty()) {
            Text(
                text = stringResource(R.string.timeline_empty),
                modifier = Modifier.padding(8.dp),
                color = FutFlyColors.secondaryText,
                style = typography.bodyMedium,
            )
        } else {
            // Items are drawn in list order. A fingerprint missing from scores gives a null score,
            // and the row then shows no badge.
            items.forEach { item ->
                when (item) {
                    is TimelineRules.Item.Event -> TimelineEventRow(
                        event = item.event,
                        fixture = fixture,
                        score = scores[TimelineRules.fingerprint(item.event)],
                    )
                    is TimelineRules.Item.Marker -> TimelineMarker(item.phase, item.score)
                }
            }
        }
    }
}

@Composable
private fun TimelineEventRow(event: MatchEvent, fixture: LiveFixture, score: String?) {
    // The side decides which of the three layouts below is used, so it fixes where the event sits
    // relative to the rail.
    val side = TimelineRules.side(event, fixture)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 5.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        when (side) {
            // The card and the trailing spacer both have weight 1f, so they take equal halves
            // around the 52dp rail and keep it centred in every row.
            TimelineRules.Side.HOME -> {
                EventCard(event, score, Alignment.Start, Modifier.weight(1f))
                MinuteRail(event)
                Spacer(Modifier.weight(1f))
            }
            TimelineRules.Side.AWAY -> {
                Spacer(Modifier.weight(1f))
                MinuteRail(event)
                EventCard(event, score, Alignment.End, Modifier.weight(1f))
            }
            // A neutral row never shows a score badge, because score is not passed into this
            // branch.
            TimelineRules.Side.NEUTRAL -> {
                Spacer(Modifier.weight(1f))
                MinuteRail(event)
                Column(
                    modifier = Modifier.weight(1f),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    event.teamName?.let {
                        Text(text = it, color = FutFlyColors.secondaryText, style = typography.labelMedium, maxLines = 1)
                    }
                    // When playerName is null the title is used here, so it can appear twice, once
                    // in this line and once in the coloured line below.
                    Text(
                        text = event.playerName ?: timelineTitle(event),
                        fontWeight = FontWeight.SemiBold,
                        textAlign = TextAlign.Center,
                        maxLines = 2,
                        style = typography.bodyMedium,
                    )
                    Text(
                        text = timelineTitle(event),
                        color = timelineColor(TimelineRules.kind(event)),
                        style = typography.labelMedium,
                        maxLines = 1,
                    )
                }
            }
        }
    }
}

/**
 * Renders one side's event: a title row with an optional score badge, then name and detail lines.
 * Alignment Start (home) puts the badge after the title, and End (away) puts it before, so the
 * badge always sits on the side nearest the rail.
 */
@Composable
private fun EventCard(
    event: MatchEvent,
    score: String?,
    alignment: Alignment.Horizontal,
    modifier: Modifier,
) {
    val kind = TimelineRules.kind(event)
    val color = timelineColor(kind)
    val timelineBackground = timelineBackground(kind)
    Column(
        modifier = modifier
            .background(timelineBackground, RoundedCornerShape(8.dp))
            .padding(horizontal = 8.dp, vertical = 7.dp),
        horizontalAlignment = alignment,
    ) {
        Row(
            horizontalArrangement = if (alignment == Alignment.Start) Arrangement.Start else Arrangement.End,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (alignment == Alignment.End && score != null) {
                ScoreBadge(score)
            }
            Text(
                text = timelineTitle(event),
                color = color,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                style = typography.labelMedium,
            )
            if (alignment == Alignment.Start && score != null) {
                ScoreBadge(score)
            }
        }

        // For substitutions, assistName gets the accent ↑ line and playerName the muted ↓ line.
        // Only when both are null does the card fall back to EventDetail.
        if (kind == TimelineRules.Kind.SUBSTITUTION) {
            event.assistName?.let {
                Text("↑ $it", color = FutFlyColors.accent, fontWeight = FontWeight.SemiBold, maxLines = 1, style = typography.bodyMedium)
            }
            event.playerName?.let {
                Text("↓ $it", color = FutFlyColors.secondaryText, maxLines = 1, style = typography.labelMedium)
            }
            if (event.assistName == null && event.playerName == null) {
                EventDetail(event)
            }
        } else {
            Text(
                text = event.playerName ?: timelineTitle(event),
                fontWeight = if (kind in setOf(TimelineRules.Kind.GOAL, TimelineRules.Kind.PENALTY_GOAL, TimelineRules.Kind.OWN_GOAL)) FontWeight.Bold else FontWeight.SemiBold,
                textAlign = if (alignment == Alignment.Start) TextAlign.Start else TextAlign.End,
                maxLines = 2,
                style = typography.bodyMedium,
            )
            // Goal kinds show an assist line only when assistName is set and never call
            // EventDetail. Every other kind does call it.
            if (kind in setOf(TimelineRules.Kind.GOAL, TimelineRules.Kind.PENALTY_GOAL, TimelineRules.Kind.OWN_GOAL)) {
                event.assistName?.let {
                    Text(stringResource(R.string.timeline_assist, it), color = FutFlyColors.secondaryText, maxLines = 1, style = typography.labelMedium)
                }
            } else {
                EventDetail(event)
            }
        }
    }
}

@Composable
private fun EventDetail(event: MatchEvent) {
    val kind = TimelineRules.kind(event)
    // Branch order matters. A cancelled-goal VAR review is checked before comments, so its fixed
    // text wins even when comments are present. For example, a yellow card with comments "-" and
    // detail "Foul" skips the comments branch and shows "Foul". With blank comments and a blank
    // detail, nothing is drawn.
    val text = when {
        kind == TimelineRules.Kind.VAR_REVIEW && TimelineRules.isCancelledGoalReview(event) ->
            stringResource(R.string.timeline_goal_cancelled)
        kind in setOf(TimelineRules.Kind.GOAL, TimelineRules.Kind.PENALTY_GOAL, TimelineRules.Kind.OWN_GOAL) -> null
        !event.comments.isNullOrBlank() && event.comments != "-" -> event.comments
        event.detail.isNotBlank() -> event.detail
        else -> null
    }
    if (text != null) {
        Text(text, color = FutFlyColors.secondaryText, maxLines = 2, style = typography.labelMedium)
    }
}

@Composable
private fun MinuteRail(event: MatchEvent) {
    // The rail keeps a fixed 52×56dp size in every row, so the 1dp lines of rows stacked
    // vertically line up.
    Box(
        modifier = Modifier
            .width(52.dp)
            .height(56.dp),
        contentAlignment = Alignment.Center,
    ) {
        Box(
            Modifier
                .width(1.dp)
                .height(56.dp)
                .background(FutFlyColors.divider),
        )
        // The minute pill has the card-surface background and is drawn after the line, so it
        // covers the line's middle.
        Text(
            text = TimelineRules.minute(event),
            modifier = Modifier
                .background(FutFlyColors.cardSurface, RoundedCornerShape(99.dp))
                .padding(horizontal = 5.dp, vertical = 3.dp),
            color = FutFlyColors.secondaryText,
            fontWeight = FontWeight.Bold,
            style = typography.labelMedium,
        )
    }
}

@Composable
private fun TimelineMarker(phase: TimelineRules.Phase, score: String?) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Two weighted 1dp dividers flank the centred phase title, so the marker spans the full
        // width whatever the title length.
        Box(Modifier.weight(1f).height(1.dp).background(FutFlyColors.divider))
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(
                text = phaseTitle(phase),
                modifier = Modifier.padding(horizontal = 10.dp),
                color = FutFlyColors.secondaryText,
                fontWeight = FontWeight.SemiBold,
                style = typography.labelMedium,
            )
            // The score under a marker is optional, and a null score leaves only the phase title.
            if (score != null) {
                Text(score, fontWeight = FontWeight.Bold, style = typography.labelMedium)
            }
        }
        Box(Modifier.weight(1f).height(1.dp).background(FutFlyColors.divider))
    }
}

@Composable
private fun ScoreBadge(score: String) {
    // Padding comes before background in the modifier chain, so the 6dp/2dp acts as outer spacing.
    // The faint pill is then drawn tight around the text.
    Text(
        text = score,
        modifier = Modifier
            .padding(horizontal = 6.dp, vertical = 2.dp)
            .background(FutFlyColors.primaryText.copy(alpha = 0.06f), RoundedCornerShape(99.dp)),
        fontWeight = FontWeight.Bold,
        style = typography.labelMedium,
    )
}

/**
 * The when covers every Phase value, so each phase resolves to exactly one string resource.
 */
@Composable
private fun phaseTitle(phase: TimelineRules.Phase): String =
    stringResource(
        when (phase) {
            TimelineRules.Phase.HALF_TIME -> R.string.timeline_half_time
            TimelineRules.Phase.END_OF_NINETY -> R.string.timeline_end_ninety
            TimelineRules.Phase.EXTRA_TIME_HALF_TIME -> R.string.timeline_extra_time_half_time
            TimelineRules.Phase.PENALTIES -> R.string.timeline_penalties
            TimelineRules.Phase.FULL_TIME -> R.string.timeline_full_time
        },
    )

@Composable
private fun timelineTitle(event: MatchEvent): String {
    val kind = TimelineRules.kind(event)
    return stringResource(
        when (kind) {
            TimelineRules.Kind.GOAL -> R.string.timeline_goal
            TimelineRules.Kind.PENALTY_GOAL -> R.string.timeline_penalty_goal
            TimelineRules.Kind.OWN_GOAL -> R.string.timeline_own_goal
            TimelineRules.Kind.YELLOW_CARD -> R.string.timeline_yellow_card
            // A red card whose detail contains "second yellow" in any letter case gets the
            // second-yellow title. Any other red card gets the plain red-card title.
            TimelineRules.Kind.RED_CARD -> if (event.detail.contains("second yellow", ignoreCase = true)) R.string.timeline_second_yellow_red else R.string.timeline_red_card
            TimelineRules.Kind.VAR_REVIEW -> R.string.timeline_var
            TimelineRules.Kind.PENALTY_MISS -> R.string.timeline_missed_penalty
            TimelineRules.Kind.SUBSTITUTION -> R.string.timeline_substitution
            TimelineRules.Kind.OTHER -> R.string.timeline_event
        },
    )
}

/**
 * All three goal kinds share one colour with RED_CARD, so these events are told apart only by
 * title, not by colour.
 */
private fun timelineColor(kind: TimelineRules.Kind): Color =
    when (kind) {
        TimelineRules.Kind.GOAL, TimelineRules.Kind.PENALTY_GOAL, TimelineRules.Kind.OWN_GOAL, TimelineRules.Kind.RED_CARD -> Color(0xFFD44343)
        TimelineRules.Kind.YELLOW_CARD -> Color(0xFFB58900)
        TimelineRules.Kind.VAR_REVIEW -> Color(0xFF1589A9)
        TimelineRules.Kind.PENALTY_MISS -> Color(0xFFE58024)
        TimelineRules.Kind.SUBSTITUTION -> FutFlyColors.accent
        TimelineRules.Kind.OTHER -> FutFlyColors.secondaryText
    }

/**
 * OTHER gets alpha 0f, so its card is fully transparent, while every other kind gets a 7% tint of
 * its colour. For example, a substitution card is the accent colour at alpha 0.07.
 */
private fun timelineBackground(kind: TimelineRules.Kind): Color =
    timelineColor(kind).copy(alpha = if (kind == TimelineRules.Kind.OTHER) 0f else 0.07f)
