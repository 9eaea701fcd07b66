/*
 * Classifies live football fixtures and orders them for display. Match status codes decide whether
 * a fixture counts as live, which duplicate snapshot of a fixture is kept, and where a fixture
 * sits within its league. Leagues are ordered by a comparator built from derived keys: audience,
 * explicit priority, name-based tier, curated position, then normalised country, name and id.
 * Every function reads only the fixed sets, map and list held by the object.
 */
package com.lanlavel.futfly.ui.live

import com.lanlavel.futfly.data.live.LiveCacheRules
import com.lanlavel.futfly.data.live.LiveFixture
import com.lanlavel.futfly.data.live.LiveLeague
import java.text.Normalizer
import java.time.Duration
import java.time.Instant
import java.util.Locale

object LiveRules {
    private val active = setOf("1H", "HT", "2H", "ET", "BT", "P", "SUSP", "INT")
    private val finished = setOf("FT", "AET", "PEN", "PST", "CANC", "ABD")

    /**
     * A finished code always wins, even when an elapsed minute is set. Otherwise an active code,
     * "LIVE" or any non-null elapsed makes the fixture live, so "FT" with elapsed 90 is not live
     * while an unlisted code with elapsed 0 is.
     */
    fun isLive(fixture: LiveFixture): Boolean {
        val short = fixture.statusShort
        return short !in finished && (short in active || short == "LIVE" || fixture.elapsed != null)
    }

    fun isDisplayable(fixture: LiveFixture, now: Instant = Instant.now()): Boolean {
        // A future kickoff gives a negative duration and passes, and a kickoff exactly 14400
        // seconds ago still passes.
        return isLive(fixture) && Duration.between(fixture.kickoff, now).seconds <= 4 * 60 * 60
    }

    /**
     * Keeps one snapshot per id, the one with the highest snapshotScore; on a tie maxBy keeps the
     * first in input order. Groups are never empty, so maxBy cannot throw.
     */
    fun deduplicated(fixtures: List<LiveFixture>): List<LiveFixture> {
        return fixtures
            .groupBy { it.id }
            .values
            .map { group -> group.maxBy { snapshotScore(it) } }
            .sortedBy { it.kickoff }
    }

    fun groupAndOrder(fixtures: List<LiveFixture>): List<Pair<LiveLeague, List<LiveFixture>>> {
        return fixtures
            .groupBy { it.league }
            .map { (league, matches) ->
                league to matches.sortedWith(
                    LiveFixturesThenById(
                        compareBy<LiveFixture> { statusRank(it) }.thenBy { it.kickoff },
                    ),
                )
            }
            .sortedWith { left, right -> leagueComparator.compare(left.first, right.first) }
    }

    fun cacheIsFresh(storedAt: Instant, now: Instant): Boolean {
        return LiveCacheRules.isFresh(storedAt, now)
    }

    fun cacheIsUsableWhenRefreshFails(storedAt: Instant, now: Instant): Boolean {
        return LiveCacheRules.isUsableAfterFailure(storedAt, now)
    }

    // Higher score marks the more advanced snapshot among duplicates of one fixture.
    private fun snapshotScore(fixture: LiveFixture): Int {
        // A 2H snapshot with both goals known scores 4200 and beats an HT one at 3200. Goals add
        // at most 200, so they only break ties within one status. Called-off codes score 0, below
        // unknown codes.
        val status = when (fixture.statusShort) {
            "LIVE", "1H" -> 2000
            "HT" -> 3000
            "2H", "BT", "ET", "P" -> 4000
            "FT", "AET", "PEN" -> 5000
            "PST", "CANC", "ABD" -> 0
            else -> 1000
        }
        val goals = listOf(fixture.homeGoals, fixture.awayGoals).count { it != null } * 100
        return status + goals
    }

    /**
     * PST, CANC and ABD are neither live nor in this set, so they rank 1 together with unstarted
     * fixtures.
     */
    internal fun statusRank(fixture: LiveFixture): Int = when {
        isLive(fixture) -> 0
        fixture.statusShort in setOf("FT", "AET", "PEN") -> 2
        else -> 1
    }

    /**
     * Keys are compared in order and the first unequal one decides. Unmatched leagues get
     * Int.MAX_VALUE keys and sort after matched ones.
     */
    private val leagueComparator = Comparator<LiveLeague> { left, right ->
        compareValuesBy(
            left,
            right,
            { it.audience },
            { it.explicitPriority },
            { it.tier },
            { it.curatedPriority },
            { it.country.normalised() },
            { it.name.normalised() },
            { it.id },
        )
    }

    private val LiveLeague.audience: Int
        get() = when {
            // Whole tokens are matched, not substrings. A name with both a women's and a youth
            // token gets 1 because this branch is checked first.
            tokens(name).any { it in setOf("women", "woman", "female", "feminine", "femenino", "femenina") } -> 1
            tokens(name).any {
                it in setOf(
                    "youth",
                    "reserve",
                    "reserves",
                    "academy",
                    "amateur",
                    "ii",
                    "u17",
                    "u18",
                    "u19",
                    "u20",
                    "u21",
                    "u23",
                )
            } -> 2
            else -> 0
        }

    private val LiveLeague.explicitPriority: Int
        get() {
            // An id in explicit takes precedence over any name match.
            explicit[id]?.let { return it }
            val normalizedName = name.normalised()
            val normalizedCountry = country.normalised()
            return when {
                normalizedName == "uefa champions league" -> 0
                normalizedName == "uefa europa league" -> 1
                normalizedName == "uefa conference league" || normalizedName == "uefa europa conference league" -> 2
                // The national league names count only with the paired country, so a "premier
                // league" from another country falls to Int.MAX_VALUE. Both Turkish spellings map
                // to 8.
                normalizedName to normalizedCountry in setOf(
                    "premier league" to "england",
                    "la liga" to "spain",
                    "serie a" to "italy",
                    "bundesliga" to "germany",
                    "ligue 1" to "france",
                    "super lig" to "turkey",
                    "super lig" to "turkiye",
                    "superlig" to "turkey",
                    "superlig" to "turkiye",
                ) -> when (normalizedName) {
                    "premier league" -> 3
                    "la liga" -> 4
                    "serie a" -> 5
                    "bundesliga" -> 6
                    "ligue 1" -> 7
                    else -> 8
                }

                else -> Int.MAX_VALUE
            }
        }

    private val LiveLeague.tier: Int
        get() {
            val normalizedName = name.normalised()
            return when {
                // Branch order matters: a friendly name gets 6 even if it also contains a cup
                // name. Because contains() is used, a name like "world cup qualification" still
                // gets 0.
                listOf("friendly", "friendlies", "exhibition").any { normalizedName.contains(it) } -> 6
                listOf(
                    "world cup",
                    "euro championship",
                    "european championship",
                    "copa america",
                    "asian cup",
                    "africa cup of nations",
                    "gold cup",
                    "nations league",
                ).any { normalizedName.contains(it) } -> 0
                listOf(
                    "champions league",
                    "champions cup",
                    "copa libertadores",
                    "europa league",
                    "conference league",
                ).any { normalizedName.contains(it) } -> 1
                id in curated -> 2
                listOf(
                    "fa cup",
                    "copa del rey",
                    "coppa italia",
                    "dfb pokal",
                    "coupe de france",
                    "turkiye kupasi",
                    "super cup",
                ).any { normalizedName.contains(it) } -> 3
                // Women's and youth leagues that matched nothing above rank below ordinary
                // leagues.
                audience > 0 -> 5
                else -> 4
            }
        }

    /**
     * Position in curated, so earlier ids sort first.
     */
    private val LiveLeague.curatedPriority: Int
        get() = curated.indexOf(id).takeIf { it >= 0 } ?: Int.MAX_VALUE

    /**
     * Null becomes empty. NFD followed by stripping combining marks turns "Süper Lig" into "super
     * lig", and hyphens become spaces so "Ligue-1" matches "ligue 1".
     */
    private fun String?.normalised(): String = (this ?: "")
        .let { Normalizer.normalize(it, Normalizer.Form.NFD).replace("\\p{M}+".toRegex(), "") }
        .lowercase(Locale.ROOT)
        .replace('-', ' ')
        .replace("'", "")

    /**
     * Splits on single spaces after normalising, so hyphenated words become separate tokens.
     */
    private fun tokens(value: String?): List<String> = value.normalised().split(" ")

    /**
     * Maps a league id to its explicitPriority. The values use the same 0 to 8 scale as the
     * name-based ranks.
     */
    private val explicit = mapOf(
        2 to 0,
        3 to 1,
        848 to 2,
        39 to 3,
        140 to 4,
        135 to 5,
        78 to 6,
        61 to 7,
        203 to 8,
    )

    /**
     * List order sets curatedPriority, and membership alone gives tier 2.
     */
    private val curated = listOf(2, 3, 848, 39, 140, 135, 78, 61, 203, 253, 307, 98)
}
