/*
 * Decides whether a fixture qualifies for a team comparison, turns two loaded summaries into
 * display rows, and picks which summary to keep after a load.
 */
package com.lanlavel.futfly.ui.matchdetail

import com.lanlavel.futfly.data.live.LiveFixture
import com.lanlavel.futfly.data.matchdetail.MatchTeamComparison
import kotlin.math.roundToInt

internal object TeamComparisonRules {
    /**
     * A null season counts as 0 and fails, and the team IDs must be positive and different.
     */
    fun eligible(f: LiveFixture): Boolean =
        MatchDetailRules.shouldLoadPreview(f) &&
            f.home.id > 0 &&
            f.away.id > 0 &&
            f.home.id != f.away.id &&
            f.league.id > 0 &&
            (f.league.season ?: 0) > 0

    fun rows(
        home: MatchTeamComparison?,
        away: MatchTeamComparison?
    ): List<Row> {
        fun values(summary: MatchTeamComparison): List<String?> = listOf(
            summary.played?.toString(),
            summary.wins?.toString(),
            summary.draws?.toString(),
            summary.losses?.toString(),
            if ((summary.played ?: 0) <= 0 || summary.wins == null) {
                // Win rate needs a positive played count; for example, 7 wins of 10 played gives
                // 70%.
                null
            } else {
                "${(summary.wins * 100.0 / summary.played!!).roundToInt()}%"
            },
            summary.goalsPerMatch?.takeUnless { value -> value.isBlank() || value == "-" },
            summary.concededPerMatch?.takeUnless { value -> value.isBlank() || value == "-" },
            summary.cleanSheets?.toString(),
            summary.failedToScore?.toString()
        )

        if (home == null || away == null) return emptyList()
        // Metric is the list position before filtering, so dropped rows leave gaps in the metric
        // numbers.
        return values(home).zip(values(away)).mapIndexed { metric, (homeValue, awayValue) ->
            Row(metric = metric, home = homeValue, away = awayValue)
        }.filter { row -> row.home != null || row.away != null }
    }

    /**
     * On failure the previous summary is kept, even when it is null.
     */
    fun preserve(
        previous: MatchTeamComparison?,
        result: Result<MatchTeamComparison>
    ): MatchTeamComparison? = if (result.isSuccess) result.getOrThrow() else previous

    data class Row(val metric: Int, val home: String?, val away: String?)
}
