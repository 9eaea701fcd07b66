/*
 * Turns raw standings lists into groups the match table can show. Each inner list keeps only rows
 * with a positive team id and a non-blank name, drops duplicate teams, is sorted by rank, and is
 * dropped if it ends up empty, while Group keeps its position in the source. selected then picks
 * the group that matters most for the fixture, and the formatters render each row's numbers as
 * text with placeholders for missing values. Eligibility is delegated to TablePreviewRules, so
 * both objects apply one rule, and preserve keeps the earlier groups when a reload fails.
 */
package com.lanlavel.futfly.ui.matchdetail

import com.lanlavel.futfly.data.live.LiveFixture
import com.lanlavel.futfly.data.matchdetail.MatchStandingRow

internal object TableRules {
    /**
     * index is the position in the source list, so it can skip numbers where empty groups were
     * dropped.
     */
    data class Group(
        val index: Int,
        val rows: List<MatchStandingRow>,
    )

    fun groups(source: List<List<MatchStandingRow>>, fixture: LiveFixture): List<Group> =
        source.mapIndexedNotNull { index, rows ->
            rows
                .filter { it.teamID > 0 && it.teamName.isNotBlank() }
                .distinctBy { it.teamID }
                .sortedWith(order())
                .takeIf(List<MatchStandingRow>::isNotEmpty)
                ?.let { Group(index, it) }
        }

    // Prefers the group holding both teams, then the home team, then the away team.
    fun selected(groups: List<Group>, fixture: LiveFixture): Group? {
        val ids = setOf(fixture.home.id, fixture.away.id)
        // If neither team appears, the first group is used, so the result is null only when groups
        // is empty.
        return groups.firstOrNull { group ->
            group.rows.map(MatchStandingRow::teamID).toSet().containsAll(ids)
        } ?: groups.firstOrNull { group ->
            group.rows.any { it.teamID == fixture.home.id }
        } ?: groups.firstOrNull { group ->
            group.rows.any { it.teamID == fixture.away.id }
        } ?: groups.firstOrNull()
    }

    fun highlighted(row: MatchStandingRow, fixture: LiveFixture): Boolean =
        row.teamID == fixture.home.id || row.teamID == fixture.away.id

    /**
     * Shows wins-draws-losses such as "10-3-2", but only when all three are present; otherwise it
     * shows a placeholder that differs from the other formatters.
     */
    fun record(row: MatchStandingRow): String =
        if (row.wins == null || row.draws == null || row.losses == null) "\u2013"
        else "${row.wins}-${row.draws}-${row.losses}"

    fun rank(row: MatchStandingRow): String =
        row.rank?.toString() ?: "\u2014"

    fun played(row: MatchStandingRow): String =
        row.played?.toString() ?: "\u2014"

    fun points(row: MatchStandingRow): String =
        row.points?.toString() ?: "\u2014"

    /**
     * Positive values get a plus sign: 5 gives "+5", 0 gives "0" and -3 gives "-3".
     */
    fun goalDifference(row: MatchStandingRow): String =
        row.goalDifference?.let { if (it > 0) "+$it" else it.toString() } ?: "\u2014"

    // Keeps the previous groups when the load failed.
    fun preserve(
        previous: List<List<MatchStandingRow>>,
        result: kotlin.Result<List<List<MatchStandingRow>>>,
    ): List<List<MatchStandingRow>> =
        result.getOrElse { previous }

    /**
     * Delegating here means the full table and the preview accept exactly the same fixtures.
     */
    fun supported(fixture: LiveFixture): Boolean =
        TablePreviewRules.eligible(fixture)

    enum class Unsupported { NO_SEASON, KNOCKOUT }

    fun unsupportedReason(fixture: LiveFixture): Unsupported =
        if ((fixture.league.season ?: 0) <= 0) Unsupported.NO_SEASON else Unsupported.KNOCKOUT

    /**
     * Same ordering as TablePreviewRules.rows: ranked rows by ascending rank, unranked rows last,
     * ties broken by team id.
     */
    private fun order(): Comparator<MatchStandingRow> =
        compareBy<MatchStandingRow> { it.rank == null }
            .thenBy { it.rank ?: Int.MAX_VALUE }
            .thenBy { it.teamID }
}
