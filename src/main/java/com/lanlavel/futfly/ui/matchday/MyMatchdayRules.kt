/*
 * Builds the favorites-based matchday screen from live fixtures. Fixtures are deduplicated,
 * filtered by favorite match, team and league IDs and by a local-calendar range, then split into
 * direct, team-schedule and league groups plus one featured team fixture. A fixture ID claimed by
 * an earlier group is left out of later groups. Snapshot merging, preview truncation and a kickoff
 * countdown serve the same screen, and display order puts live fixtures first, then kickoff, then
 * ID.
 */
package com.lanlavel.futfly.ui.matchday

import androidx.annotation.VisibleForTesting
import com.lanlavel.futfly.data.live.LiveFixture
import com.lanlavel.futfly.ui.live.LiveRules
import java.time.Duration
import java.time.Instant
import java.time.ZoneId

/** Pure composition rules: MF favorites are strict IDs, never fuzzy strings. */
object MyMatchdayRules {
    /**
     * One matching ID of any of the four kinds is enough to keep a fixture, and no date range
     * applies here, unlike in dashboard.
     */
    fun favoriteFixtures(
        fixtures: List<LiveFixture>,
        matchIds: Set<Int>,
        teamIds: Set<Int>,
        leagueIds: Set<Int>,
    ): List<LiveFixture> {
        return LiveRules.deduplicated(fixtures).filter {
            it.id in matchIds || it.home.id in teamIds || it.away.id in teamIds || it.league.id in leagueIds
        }
    }

    fun dashboard(
        fixtures: List<LiveFixture>,
        matchIds: Set<Int>,
        teamIds: Set<Int>,
        leagueIds: Set<Int>,
        range: MyMatchdayRange,
        now: Instant = Instant.now(),
        zone: ZoneId = ZoneId.systemDefault(),
    ): MyMatchdayDashboard {
        val all = LiveRules.deduplicated(fixtures)
        val direct = all.filter { it.id in matchIds && inRange(it, range, now, zone) }
            .sortedWith(::displayOrder)
        val directIds = direct.mapTo(LinkedHashSet()) { it.id }
        // Fixtures already listed as direct favorites are skipped, so a favorite match played by a
        // favorite team shows only once.
        val team = all.filter {
            it.id !in directIds &&
                (it.home.id in teamIds || it.away.id in teamIds) &&
                inRange(it, range, now, zone)
        }.sortedWith(::displayOrder)
        // Prefers the earliest live team fixture. If none is live, it takes the earliest upcoming
        // fixture that is not finished. Ties on kickoff are broken by the lower ID.
        val featured = team.filter(LiveRules::isLive).minWithOrNull(::chronologicalOrder)
            ?: team.filter { it.kickoff.isAfter(now) && !LiveRules.isLive(it) && !isFinished(it) }
                .minWithOrNull(::chronologicalOrder)
        // The featured fixture comes from team, so it is claimed too and never reappears under
        // favorite leagues.
        val claimedIds = (direct + team).mapTo(LinkedHashSet()) { it.id }
        val leagues = all.filter {
            it.id !in claimedIds && it.league.id in leagueIds && inRange(it, range, now, zone)
        }.sortedWith(::displayOrder)
        return MyMatchdayDashboard(
            directFixtures = direct,
            scheduleFixtures = team.filterNot { it.id == featured?.id },
            favoriteLeagueFixtures = leagues,
            featuredFixture = featured,
        )
    }

    /** Date cache is the base; active direct/live rows must override stale category state. */
    fun mergeSnapshots(
        dateFixtures: List<LiveFixture>,
        directFixtures: List<LiveFixture>,
        liveFixtures: List<LiveFixture>,
    ): List<LiveFixture> {
        val order = ChronologicalOrderForMerge(this)
        // associateBy keeps the last fixture for each ID, so direct rows replace date rows and
        // live rows replace both. Fixtures with an ID of zero or below are dropped.
        return (dateFixtures + directFixtures + liveFixtures)
            .filter { it.id > 0 }
            .associateBy { it.id }
            .values
            .sortedWith { left, right -> order(left, right) }
    }

    /** Showing five by default. */
    fun preview(fixtures: List<LiveFixture>, expanded: Boolean, limit: Int = 5): List<LiveFixture> =
        if (expanded) fixtures else fixtures.take(limit)

    /**
     * True only when preview would actually cut fixtures, e.g. six fixtures with the default limit
     * of five.
     */
    fun isExpandable(fixtures: List<LiveFixture>, limit: Int = 5): Boolean = fixtures.size > limit

    /** MF ranges are local-calendar product units. */
    fun inRange(
        fixture: LiveFixture,
        range: MyMatchdayRange,
        now: Instant = Instant.now(),
        zone: ZoneId = ZoneId.systemDefault(),
    ): Boolean {
        // A live fixture counts only for TODAY, whatever its kickoff date, so one that began
        // yesterday still appears today.
        if (LiveRules.isLive(fixture)) return range == MyMatchdayRange.TODAY
        val date = fixture.kickoff.atZone(zone).toLocalDate()
        val today = now.atZone(zone).toLocalDate()
        return when (range) {
            MyMatchdayRange.TODAY -> date == today
            MyMatchdayRange.TOMORROW -> date == today.plusDays(1)
            // The range is inclusive, so it covers seven calendar dates, today through today plus
            // six.
            MyMatchdayRange.SEVEN_DAYS -> date in today..today.plusDays(6)
        }
    }

    fun next(fixtures: List<LiveFixture>, now: Instant = Instant.now()): LiveFixture? {
        val order = ChronologicalOrderForNext(this)
        return fixtures
            .filter { it.kickoff.isAfter(now) && !LiveRules.isLive(it) && !isFinished(it) }
            .minWithOrNull { left, right -> order(left, right) }
    }

    /**
     * Returns null once kickoff is reached. Up to 24 hours it shows "HH:MM:SS", e.g. 3661 s gives
     * "01:01:01". Beyond that, minutes round up, e.g. 90001 s becomes 1501 minutes and gives "1d
     * 1h".
     */
    fun countdown(target: Instant, now: Instant = Instant.now()): String? {
        val seconds = Duration.between(now, target).seconds
        if (seconds <= 0) return null
        if (seconds <= 24 * 60 * 60) {
            val hours = seconds / 3_600
            val minutes = (seconds % 3_600) / 60
            val remainingSeconds = seconds % 60
            return "%02d:%02d:%02d".format(hours, minutes, remainingSeconds)
        }
        val totalMinutes = (seconds + 59) / 60
        val days = totalMinutes / (24 * 60)
        val hours = (totalMinutes % (24 * 60)) / 60
        return "${days}d ${hours}h"
    }

    /**
     * These short status codes count as finished, so such fixtures are never chosen as upcoming.
     */
    private fun isFinished(fixture: LiveFixture): Boolean =
        fixture.statusShort in setOf("FT", "AET", "PEN", "PST", "CANC", "ABD")

    @VisibleForTesting
    internal fun chronologicalOrder(left: LiveFixture, right: LiveFixture): Int =
        compareValuesBy(left, right, LiveFixture::kickoff, LiveFixture::id)

    /**
     * Negating isLive makes live fixtures compare as false, and false sorts before true, so live
     * fixtures come first. Otherwise kickoff and then ID decide.
     */
    @VisibleForTesting
    internal fun displayOrder(left: LiveFixture, right: LiveFixture): Int =
        (!LiveRules.isLive(left)).compareTo(!LiveRules.isLive(right))
            .takeIf { it != 0 } ?: chronologicalOrder(left, right)

}
