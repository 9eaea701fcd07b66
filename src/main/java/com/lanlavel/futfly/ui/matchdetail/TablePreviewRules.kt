/*
 * Decides whether a fixture gets a standings preview and shapes the rows it shows. eligible needs
 * a positive league id and season and rejects rounds that look like knockouts. rows removes
 * duplicate teams and orders the standings, and highlighted marks the fixture's two teams.
 */
package com.lanlavel.futfly.ui.matchdetail

import com.lanlavel.futfly.data.live.LiveFixture
import com.lanlavel.futfly.data.matchdetail.MatchStandingRow

internal object TablePreviewRules {
    /**
     * A missing season counts as 0, so a fixture with a null season is never eligible.
     */
    fun eligible(fixture: LiveFixture): Boolean =
        fixture.league.id > 0 &&
            (fixture.league.season ?: 0) > 0 &&
            !isKnockout(fixture)

    /**
     * distinctBy keeps the first row for each team before sorting. Ranked rows come first in
     * ascending rank, unranked rows come last, and team id breaks ties, so ranks 2, null, 1 become
     * 1, 2, null.
     */
    fun rows(rows: List<MatchStandingRow>): List<MatchStandingRow> =
        rows.distinctBy { it.teamID }.sortedWith(
            compareBy<MatchStandingRow> { it.rank == null }
                .thenBy { it.rank ?: Int.MAX_VALUE }
                .thenBy { it.teamID },
        )

    fun highlighted(row: MatchStandingRow, fixture: LiveFixture): Boolean =
        row.teamID == fixture.home.id || row.teamID == fixture.away.id

    fun rankText(rank: Int?): String =
        rank?.toString() ?: "\u2014"

    // Keeps the previous rows when the load failed.
    fun preserve(
        previous: List<MatchStandingRow>,
        result: kotlin.Result<List<MatchStandingRow>>,
    ): List<MatchStandingRow> =
        result.getOrElse { previous }

    private fun isKnockout(fixture: LiveFixture): Boolean {
        // Round and league name are joined and lowercased, so a keyword in either field is enough.
        val text = listOfNotNull(fixture.league.round, fixture.league.name)
            .joinToString(" ")
            .lowercase()
        // This is a substring test, so "Semi-finals" matches several entries, including the plain
        // "final".
        return listOf(
            "round of 32",
            "round of 16",
            "quarter-final",
            "quarter-finals",
            "quarter final",
            "quarter finals",
            "semi-final",
            "semi-finals",
            "semi final",
            "semi finals",
            "final",
            "3rd place",
            "third place",
            "play-off",
            "playoff",
            "knockout",
        ).any(text::contains)
    }
}
