package com.lanlavel.futfly.ui.matchdetail

import com.lanlavel.futfly.data.live.LiveFixture
import com.lanlavel.futfly.data.matchdetail.MatchEvent

/**
 * Rules of the match timeline: what each event is, its side and minute, the order of the events,
 * the running score after each goal, and the markers of the phases the match has passed.
 */
object TimelineRules {
    /** A row of the timeline. */
    sealed interface Item {
        /** A match event. */
        data class Event(val event: MatchEvent) : Item

        /** The end of a phase, with the score at that point. */
        data class Marker(val phase: Phase, val score: String?) : Item
    }

    /** What an event is, as the timeline draws it. */
    enum class Kind { GOAL, PENALTY_GOAL, OWN_GOAL, YELLOW_CARD, RED_CARD, VAR_REVIEW, PENALTY_MISS, SUBSTITUTION, OTHER }

    /** The end of a phase of play. */
    enum class Phase { HALF_TIME, END_OF_NINETY, EXTRA_TIME_HALF_TIME, PENALTIES, FULL_TIME }

    /** The side of the timeline an event is drawn on. */
    enum class Side { HOME, AWAY, NEUTRAL }

    /**
     * These kinds change the running score. Missed penalties and cancelled goals are not in this
     * set.
     */
    private val goalKinds = setOf(Kind.GOAL, Kind.PENALTY_GOAL, Kind.OWN_GOAL)

    /** The [normalized] events, with a marker after each phase the match has passed. */
    fun items(events: List<MatchEvent>, fixture: LiveFixture): List<Item> {
        val status = fixture.statusShort
        val elapsed = fixture.elapsed ?: 0
        // Any of these statuses adds the end-of-ninety marker.
        val extraTime = status in setOf("ET", "BT", "P", "AET", "PEN")
        val shootout = status in setOf("P", "PEN")
        // The last minute of each passed phase (120: the shootout starts after it).
        val passed = buildList {
            // Half-time counts as passed when the status is HT or FT, the clock is past 45, or the
            // match is in extra time.
            if (status in setOf("HT", "FT") || elapsed > 45 || extraTime) add(45 to Phase.HALF_TIME)
            if (extraTime) add(90 to Phase.END_OF_NINETY)
            // Status ET alone adds this marker only once the clock passes 105.
            if (elapsed > 105 || status == "AET" || shootout) add(105 to Phase.EXTRA_TIME_HALF_TIME)
            if (shootout) add(120 to Phase.PENALTIES)
            // With Int.MAX_VALUE no event is after it, so the full-time marker is always added by
            // the final loop, after every event.
            if (status in setOf("FT", "AET", "PEN")) add(Int.MAX_VALUE to Phase.FULL_TIME)
        }
        val scores = runningScores(events, fixture)
        // The score before the first goal. Markers placed before any goal show this value.
        var score = "0 - 0"
        var next = 0
        val items = mutableListOf<Item>()
        for (event in normalized(events)) {
            // Markers go before the first event past their phase's last minute, and several are
            // emitted together when an event skips phases. They show the score before this event.
            while (next < passed.size && isAfter(event, passed[next].first)) {
                items += marker(passed[next++].second, fixture, score)
            }
            items += Item.Event(event)
            // Only goals have an entry, so the score changes right after a goal and other events
            // carry it forward.
            score = scores[fingerprint(event)] ?: score
        }
        while (next < passed.size) items += marker(passed[next++].second, fixture, score)
        return items
    }

    /** The score after each goal, "home - away", by the goal's [fingerprint]; shootout kicks do not count. */
    fun runningScores(events: List<MatchEvent>, fixture: LiveFixture): Map<String, String> {
        var home = 0
        var away = 0
        return normalized(events)
            .filter { kind(it) in goalKinds && !isShootout(it) }
            .associate { event ->
                when (side(event, fixture)) {
                    // The counters change inside associate in normalized order, so each goal maps
                    // to the score including itself. For example, a home goal at 10′ then an away
                    // goal at 30′ give "1 - 0" then "1 - 1". A neutral goal maps to the unchanged
                    // score.
                    Side.HOME -> home++
                    Side.AWAY -> away++
                    Side.NEUTRAL -> Unit
                }
                fingerprint(event) to "$home - $away"
            }
    }

    /** Identifies one occurrence of an event: its minute and its [stableKey]. */
    fun fingerprint(event: MatchEvent): String = "${event.elapsed}|${event.extra}|${stableKey(event)}"

    /** The home side for the home team's events, the away side for the away team's, otherwise neutral. */
    fun side(event: MatchEvent, fixture: LiveFixture): Side = when (event.teamId) {
        fixture.home.id -> Side.HOME
        fixture.away.id -> Side.AWAY
        else -> Side.NEUTRAL
    }

    /** The kind of [event], from the provider's type and detail. */
    fun kind(event: MatchEvent): Kind {
        val type = event.type.trim().lowercase()
        val detail = event.detail.trim().lowercase()
        return when {
            "penalty" in detail && ("miss" in detail || "fail" in detail) -> Kind.PENALTY_MISS
            // Comes before the penalty rule, so a detail naming both counts as an own goal.
            type == "goal" && "own" in detail -> Kind.OWN_GOAL
            type == "goal" && "penalty" in detail -> Kind.PENALTY_GOAL
            type == "goal" -> Kind.GOAL
            // A second yellow is drawn as a red card. This rule must stay above the plain card
            // rule.
            type == "card" && ("red" in detail || "second yellow" in detail) -> Kind.RED_CARD
            type == "card" -> Kind.YELLOW_CARD
            type == "var" -> Kind.VAR_REVIEW
            // Also matches on detail, so a substitution is recognised even when the type is not
            // "subst".
            type == "subst" || "substitution" in detail -> Kind.SUBSTITUTION
            else -> Kind.OTHER
        }
    }

    /** Whether a VAR review took a goal away ("Goal cancelled", "Goal Disallowed"). */
    fun isCancelledGoalReview(event: MatchEvent): Boolean =
        event.detail.lowercase().let { "goal cancelled" in it || "goal disallowed" in it }

    /** "67′", "90+3′", or "–" when the minute is unknown. */
    fun minute(event: MatchEvent): String = when {
        event.elapsed == null -> "–"
        (event.extra ?: 0) > 0 -> "${event.elapsed}+${event.extra}′"
        else -> "${event.elapsed}′"
    }

    /** The events without repeats, by minute (unknown last), added time, then [stableKey]. */
    fun normalized(events: List<MatchEvent>): List<MatchEvent> =
        events.distinctBy { fingerprint(it) }.sortedWith(
            TimelineEventsThenByStableKey(
                TimelineEventsThenByExtra(TimelineEventsByElapsed()),
                this,
            ),
        )

    /** What an event is apart from its minute: team, type, detail and the players involved. */
    fun stableKey(event: MatchEvent): String = listOf(
        event.teamId,
        event.type,
        event.detail,
        event.playerId ?: event.playerName,
        event.assistId ?: event.assistName,
    ).joinToString("|")

    /**
     * Null comments count as no shootout.
     */
    private fun isShootout(event: MatchEvent): Boolean = event.comments?.contains("shootout", ignoreCase = true) == true

    /**
     * At the 120 marker the minute does not matter, and only a shootout kick moves past it. An
     * unknown minute counts as after every phase except full time.
     */
    private fun isAfter(event: MatchEvent, lastMinute: Int): Boolean =
        if (lastMinute == 120) isShootout(event) else (event.elapsed ?: Int.MAX_VALUE) > lastMinute

    // The phase's own score when the provider gives it, else the running one (none for the shootout).
    private fun marker(phase: Phase, fixture: LiveFixture, running: String): Item.Marker {
        val known = when (phase) {
            Phase.HALF_TIME -> score(fixture.halfTimeHome, fixture.halfTimeAway)
            Phase.END_OF_NINETY -> score(fixture.fullTimeHome, fixture.fullTimeAway)
            // The provider gives no score for this point, so the running score is used.
            Phase.EXTRA_TIME_HALF_TIME -> null
            // Returns directly, so the shootout score is never replaced by the running match
            // score. The score is null when either side is unknown.
            Phase.PENALTIES -> return Item.Marker(phase, score(fixture.penaltyHome, fixture.penaltyAway))
            Phase.FULL_TIME -> score(fixture.homeGoals, fixture.awayGoals)
        }
        return Item.Marker(phase, known ?: running)
    }

    private fun score(home: Int?, away: Int?): String? = if (home != null && away != null) "$home - $away" else null
}
