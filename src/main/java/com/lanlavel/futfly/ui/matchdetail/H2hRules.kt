package com.lanlavel.futfly.ui.matchdetail

import com.lanlavel.futfly.data.live.LiveFixture
import com.lanlavel.futfly.data.live.LiveTeam

/** The **pure** head-to-head rules. The two teams here are those of the **selected** fixture; this object handles filtering, classification, chronological order, the limit and the aggregates.
 *
 * A penalty shootout ([LiveFixture.penaltyHome]/[LiveFixture.penaltyAway]) only decides the winner when both scores are present and **unequal**; otherwise the goals decide. A `0-0` shootout is still a present score — presence is `penaltyHome != null && penaltyAway != null`, never a value check. "After extra time" (`statusShort == "AET"`) is **informative** and is not part of the win formula.
 */
object H2hRules {

    /** The result of a meeting **from the viewpoint of the selected fixture**: left is the selected home team, right the selected away team, regardless of how they were placed in that meeting.
     * `leftScore/rightScore` are the final goals; `leftPenaltyScore/rightPenaltyScore` the shootout (null if absent); `leftWasHome` tells whether the left team was the home team in that meeting.
     */
    data class Meeting(
        val fixture: LiveFixture,
        val leftScore: Int,
        val rightScore: Int,
        val leftPenaltyScore: Int?,
        val rightPenaltyScore: Int?,
        val leftWasHome: Boolean,
        val result: Result,
    ) {
        /** Informative: the match ended after extra time. Determined by `statusShort == "AET"`.
         */
        val isAfterExtraTime: Boolean get() = fixture.statusShort == "AET"

        /** Decisive penalty shootout: both scores present and unequal. A `0-0` shootout counts as present. */
        val hasPenaltyShootoutResult: Boolean
            get() = leftPenaltyScore != null && rightPenaltyScore != null && leftPenaltyScore != rightPenaltyScore
    }

    /**
     * The outcome is relative to the selected fixture's left/right teams, not to who was home in
     * that meeting.
     */
    enum class Result { LEFT_WIN, DRAW, RIGHT_WIN }

    data class Summary(
        val left: LiveTeam,
        val right: LiveTeam,
        /** Most recent first, limited. */
        val meetings: List<Meeting>,
    ) {
        /**
         * Every meeting has exactly one result, so the three counts always add up to the number of
         * meetings.
         */
        val leftWins: Int get() = meetings.count { it.result == Result.LEFT_WIN }
        val draws: Int get() = meetings.count { it.result == Result.DRAW }
        val rightWins: Int get() = meetings.count { it.result == Result.RIGHT_WIN }
        /**
         * Only final goals are summed, never shootout scores. A 1-1 won 4-3 on penalties adds 1 to
         * each side.
         */
        val leftGoals: Int get() = meetings.sumOf { it.leftScore }
        val rightGoals: Int get() = meetings.sumOf { it.rightScore }
    }

    /** Build the head-to-head [Summary] for the selected fixture from [fixtures].
     * Keeps only finished fixtures that kicked off **before** the selected one (excluding the selected one itself), classifies each **from the selected teams' perspective**, sorts by descending kickoff (then descending id) and cuts to [limit].
     */
    fun presentation(
        fixtures: List<LiveFixture>,
        selected: LiveFixture,
        limit: Int = 10,
    ): Summary {
        val home = selected.home
        val away = selected.away
        // A negative limit is coerced to 0 and yields no meetings. Equal kickoffs are ordered by
        // descending id, so the output order never depends on the input order.
        val meetings = fixtures
            .distinctBy { it.id } // guard against duplicate fixtures; otherwise goals/wins would be counted twice
            .filter { it.id != selected.id && it.kickoff < selected.kickoff && MatchDetailRules.isFinished(it) }
            .mapNotNull { meeting(it, selected.home.id, selected.away.id) }
            .sortedWith(compareByDescending<Meeting> { it.fixture.kickoff }.thenByDescending { it.fixture.id })
            .take(limit.coerceAtLeast(0))
        return Summary(home, away, meetings)
    }

    /** Classify [fixture] from the perspective of `leftId` (selected home) and `rightId` (selected away).
     * Returns null when the fixture is not between these two teams or has no final score.
     */
    private fun meeting(fixture: LiveFixture, leftId: Int, rightId: Int): Meeting? {
        // Comparing sets accepts the pair in either home/away order. When a fixture's home and
        // away ids are equal its set has one element, which can only match if the selected ids are
        // also equal, so such fixtures are rejected outright.
        if (setOf(fixture.home.id, fixture.away.id) != setOf(leftId, rightId) || fixture.home.id == fixture.away.id) return null
        // A fixture with no final score is dropped even when it counts as finished, so it adds
        // nothing to wins or goals.
        val homeScore = fixture.homeGoals ?: return null
        val awayScore = fixture.awayGoals ?: return null
        val leftIsHome = fixture.home.id == leftId
        val leftScore = if (leftIsHome) homeScore else awayScore
        val rightScore = if (leftIsHome) awayScore else homeScore
        val leftPenalty = if (leftIsHome) fixture.penaltyHome else fixture.penaltyAway
        val rightPenalty = if (leftIsHome) fixture.penaltyAway else fixture.penaltyHome
        // Example: 1-1 with a 4-3 shootout gives LEFT_WIN. 2-1 with a 0-0 shootout falls through
        // to the goals and also gives LEFT_WIN.
        val result = when {
            // A shootout decides only when both scores are present and unequal.
            leftPenalty != null && rightPenalty != null && leftPenalty != rightPenalty -> if (leftPenalty > rightPenalty) Result.LEFT_WIN else Result.RIGHT_WIN
            leftScore > rightScore -> Result.LEFT_WIN
            leftScore < rightScore -> Result.RIGHT_WIN
            else -> Result.DRAW
        }
        return Meeting(fixture, leftScore, rightScore, leftPenalty, rightPenalty, leftIsHome, result)
    }
}
