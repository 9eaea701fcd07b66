/*
 * Checks MatchesRules for the Matches tab: which five day offsets the date strip shows, and which
 * fixtures fall on a local day or count as favourites. It also covers which live rows need a
 * refresh, how refreshed rows are merged back, and the status text a row shows.
 */
package com.lanlavel.futfly.ui.matches

import com.lanlavel.futfly.liveFixture
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The branches of [MatchesRules] the Matches tab rests on: day window, the day's rows, reconciliation and status. */
class MatchesRulesTest {
    @Test
    fun dayWindowStaysInsideTheSupportedRange() {
        // The window is five days centred on the selection, shifted so it never leaves -7..7.
        // Selecting -6 shows -7..-3, not -8..-4.
        assertEquals(listOf(-2, -1, 0, 1, 2), MatchesRules.visibleOffsets(0))
        assertEquals(listOf(-7, -6, -5, -4, -3), MatchesRules.visibleOffsets(-6))
        assertEquals(listOf(3, 4, 5, 6, 7), MatchesRules.visibleOffsets(7))
    }

    @Test
    fun localDayRowsAndFavourites() {
        val day = LocalDate.of(2026, 3, 10)
        // Kickoffs are built in the system zone, so the local-day cut gives the same result in any
        // test environment.
        fun at(date: LocalDate, time: String) = date.atTime(LocalTime.parse(time)).atZone(ZoneId.systemDefault()).toInstant()
        val late = liveFixture(id = 1, kickoff = at(day, "23:30"))
        val early = liveFixture(id = 2, kickoff = at(day, "00:15"), homeId = 7, awayId = 5)
        val nextDay = liveFixture(id = 3, kickoff = at(day.plusDays(1), "00:30"), homeId = 6, awayId = 8)
        val lateStarted = late.copy(statusShort = "1H", elapsed = 5)

        // The next-day fixture is left out and rows sort by kickoff. Of the two rows with id 1,
        // only the started copy remains.
        assertEquals(listOf(early, lateStarted), MatchesRules.fixturesForDate(listOf(late, nextDay, lateStarted, early), day))
        // late is kept through the first set and nextDay through its away team 8. early, with
        // teams 7 and 5, matches neither set.
        assertEquals(listOf(late, nextDay), MatchesRules.favorites(listOf(late, early, nextDay), setOf(1), setOf(8)))
    }

    @Test
    fun liveRowsMissingFromTheFeedAreResolvedInPlace() {
        val second = liveFixture(id = 5, status = "2H", elapsed = 70)
        val finished = liveFixture(id = 4, status = "FT")
        val first = liveFixture(id = 3, status = "1H", elapsed = 10)
        val halfTime = liveFixture(id = 6, status = "HT")
        val current = listOf(second, finished, first, halfTime)

        // Only in-play rows missing from the live feed are candidates, returned by ascending id.
        // The finished row and the half-time row, which is still in the feed, are not candidates.
        assertEquals(listOf(3, 5), MatchesRules.reconciliationCandidates(current, live = listOf(halfTime)))
        val resolved = second.copy(statusShort = "FT")
        // The resolved row takes the old row's place at index 0. Id 99 is not in the list, so it
        // is not added.
        assertEquals(
            listOf(resolved, finished, first, halfTime),
            MatchesRules.mergeResolved(current, listOf(resolved, liveFixture(id = 99))),
        )
    }

    @Test
    fun statusShowsTheMinuteOrTheFinalStatus() {
        // Finished and half-time statuses show their code even when a minute is set.
        assertEquals("FT", MatchesRules.statusLabel(liveFixture(status = "FT", elapsed = 90)))
        assertEquals("HT", MatchesRules.statusLabel(liveFixture(status = "HT", elapsed = 45)))
        val running = liveFixture(status = "2H", elapsed = 67)
        assertEquals("67’", MatchesRules.statusLabel(running))
        assertTrue(MatchesRules.showsLiveMinute(running))
        // A running status without an elapsed minute gets no label and no live-minute flag.
        val noMinute = liveFixture(status = "1H")
        assertNull(MatchesRules.statusLabel(noMinute))
        assertFalse(MatchesRules.showsLiveMinute(noMinute))
        assertNull(MatchesRules.statusLabel(liveFixture(status = "NS")))
    }
}
