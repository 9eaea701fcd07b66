/*
 * Stateless helpers for the matches screen: a five-offset day strip within -7..7, per-day
 * filtering and league grouping via LiveRules, favorites, and detection and merge-back of fixtures
 * that look live but have left the live feed.
 */
package com.lanlavel.futfly.ui.matches

import com.lanlavel.futfly.data.live.LiveFixture
import com.lanlavel.futfly.data.live.LiveLeague
import com.lanlavel.futfly.ui.live.LiveRules
import java.time.LocalDate
import java.time.ZoneId

object MatchesRules {
    val supportedOffsets: IntRange = -7..7
    /**
     * Keeps a five-day window centered on the active offset inside -7..7: offset 0 gives -2..2,
     * and offset 7 gives 3..7.
     */
    fun visibleOffsets(activeOffset: Int): List<Int> = (activeOffset - 2).coerceIn(supportedOffsets.first, supportedOffsets.last - 4).let { it..(it + 4) }.toList()
    /**
     * Dates use the device time zone, so a kickoff near midnight UTC may land on an adjacent local
     * day.
     */
    fun fixturesForDate(fixtures: List<LiveFixture>, date: LocalDate): List<LiveFixture> = LiveRules.deduplicated(fixtures).filter { it.kickoff.atZone(ZoneId.systemDefault()).toLocalDate() == date }
    fun sections(fixtures: List<LiveFixture>): List<Pair<LiveLeague, List<LiveFixture>>> = LiveRules.groupAndOrder(fixtures)
    fun favorites(fixtures: List<LiveFixture>, matchIds: Set<Int>, teamIds: Set<Int>): List<LiveFixture> = fixtures.filter { it.id in matchIds || it.home.id in teamIds || it.away.id in teamIds }

    // Returns the sorted ids of fixtures in the current list that are considered live but are
    // missing from the live feed.
    fun reconciliationCandidates(current: List<LiveFixture>, live: List<LiveFixture>): List<Int> {
        val liveIds = live.map { it.id }.toSet()
        return current.filter(LiveRules::isLive).map { it.id }.filterNot(liveIds::contains).sorted()
    }

    // Replaces fixtures by id with their resolved versions, keeping order and all unmatched entries.
    fun mergeResolved(current: List<LiveFixture>, resolved: List<LiveFixture>): List<LiveFixture> {
        val byId = resolved.associateBy(LiveFixture::id)
        return current.map { byId[it.id] ?: it }
    }
    /**
     * Terminal statuses and HT show their code; in-play statuses show the minute, e.g. elapsed 67
     * gives 67’, or null if unknown.
     */
    fun statusLabel(fixture: LiveFixture): String? = when(fixture.statusShort) {
        in terminalStatuses,"HT" -> fixture.statusShort
        in minuteStatuses -> fixture.elapsed?.let{"$it’"}
        else -> null
    }
    fun showsLiveMinute(fixture: LiveFixture): Boolean = fixture.statusShort in minuteStatuses && fixture.elapsed != null
    private val terminalStatuses = setOf("FT", "AET", "PEN", "PST", "CANC", "ABD")
    private val minuteStatuses = setOf("1H","2H","ET","BT","P","LIVE","SUSP","INT")
}
