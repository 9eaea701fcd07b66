/*
 * Calls MyMatchdayRules on fixtures built by the at helper, each placed a whole number of hours
 * from testKickoff, with UTC as the zone. The dashboard test passes fixture ids 1 and 8, team 10
 * and league 140 as favourites and checks which section each fixture lands in. The other tests
 * cover local-day ranges, snapshot merging, the choice of next match, the five-item preview and
 * the countdown text.
 */
package com.lanlavel.futfly.ui.matchday

import com.lanlavel.futfly.data.live.LiveFixture
import com.lanlavel.futfly.liveFixture
import com.lanlavel.futfly.testKickoff
import java.time.ZoneOffset
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The branches of [MyMatchdayRules] My Matchday rests on: the dashboard's sections, ranges, merging and the countdown. */
class MyMatchdayRulesTest {
    private val now = testKickoff
    private val zone = ZoneOffset.UTC

    /**
     * The kickoff moves by whole hours, and only the home team and league id are overridden; the
     * away team keeps liveFixture's value.
     */
    private fun at(hours: Long, id: Int, status: String = "NS", home: Int = 1, league: Int = 39) =
        liveFixture(id = id, status = status, kickoff = now.plusSeconds(hours * 3600), homeId = home)
            .let { it.copy(league = it.league.copy(id = league)) }

    @Test
    fun dashboardSplitsDirectTeamAndLeagueFixtures() {
        val fixtures = listOf(
            at(2, 1, home = 10),
            at(-1, 2, "2H", home = 10),
            at(3, 3, home = 10),
            at(-3, 4, "FT", home = 10),
            at(24, 5, home = 10),
            at(4, 6, league = 140),
            at(5, 7, home = 10, league = 140),
            at(0, 8, "1H"),
        )
        fun dashboard(items: List<LiveFixture>) =
            MyMatchdayRules.dashboard(items, setOf(1, 8), setOf(10), setOf(140), MyMatchdayRange.TODAY, now, zone)

        val withLive = dashboard(fixtures)
        // Fixtures 1 and 8 were picked by id, so they form the direct section, ordered by kickoff:
        // 8 at now, then 1 two hours later.
        assertEquals(listOf(8, 1), withLive.directFixtures.map { it.id })
        // Fixture 2 of team 10 is live in the second half, so it is featured and left out of the
        // schedule. The schedule keeps team 10's finished 4, then 3, then 7, while 5, a day later,
        // is not in it.
        assertEquals(2, withLive.featuredFixture?.id)
        assertEquals(listOf(4, 3, 7), withLive.scheduleFixtures.map { it.id })
        // Fixture 7 is in league 140 but has team 10 at home, so it shows in the schedule, and
        // only 6 is left for the league section.
        assertEquals(listOf(6), withLive.favoriteLeagueFixtures.map { it.id })

        // Without a live team match the next upcoming one is featured.
        val upcoming = dashboard(fixtures.filterNot { it.id == 2 })
        assertEquals(3, upcoming.featuredFixture?.id)
        assertEquals(listOf(4, 7), upcoming.scheduleFixtures.map { it.id })

        assertEquals(
            listOf(1, 2, 6),
            MyMatchdayRules.favoriteFixtures(listOf(at(1, 1), at(2, 2, home = 10), at(3, 3), at(4, 6, league = 140)), setOf(1), setOf(10), setOf(140))
                .map { it.id },
        )
    }

    @Test
    fun rangesAreLocalDaysAndLiveCountsAsToday() {
        // Kicked off 13 hours ago and still in 2H, this match counts for TODAY but not for
        // SEVEN_DAYS, while a not-started match at the same time falls outside TODAY.
        val liveSinceYesterday = at(-13, 1, "2H")
        assertTrue(MyMatchdayRules.inRange(liveSinceYesterday, MyMatchdayRange.TODAY, now, zone))
        assertFalse(MyMatchdayRules.inRange(liveSinceYesterday, MyMatchdayRange.SEVEN_DAYS, now, zone))
        assertFalse(MyMatchdayRules.inRange(at(-13, 2), MyMatchdayRange.TODAY, now, zone))
        assertTrue(MyMatchdayRules.inRange(at(24, 3), MyMatchdayRange.TOMORROW, now, zone))
        // SEVEN_DAYS takes in a kickoff 6 × 24 hours ahead but not one 7 × 24 hours ahead.
        assertTrue(MyMatchdayRules.inRange(at(6 * 24, 4), MyMatchdayRange.SEVEN_DAYS, now, zone))
        assertFalse(MyMatchdayRules.inRange(at(7 * 24, 5), MyMatchdayRange.SEVEN_DAYS, now, zone))
    }

    @Test
    fun mergeNextAndPreview() {
        val merged = MyMatchdayRules.mergeSnapshots(
            dateFixtures = listOf(at(1, 1), at(-2, 2), at(0, 0)),
            directFixtures = listOf(at(1, 1, "1H")),
            liveFixtures = listOf(at(1, 1, "2H")),
        )
        // Fixture 0 is absent and fixture 1 appears once, carrying the live feed's 2H rather than
        // the direct 1H. The result is ordered by kickoff, so 2, two hours earlier, comes before
        // 1.
        assertEquals(listOf(2, 1), merged.map { it.id })
        assertEquals("2H", merged.last().statusShort)

        // The answer is 3: the postponed 9 is skipped although it is sooner, the live 2 has
        // already started, and 7 kicks off later.
        assertEquals(3, MyMatchdayRules.next(listOf(at(5, 7), at(1, 9, "PST"), at(3, 3), at(-1, 2, "2H")), now)?.id)

        val six = (1..6).map { at(it.toLong(), it) }
        assertEquals(six.take(5), MyMatchdayRules.preview(six, expanded = false))
        assertEquals(six, MyMatchdayRules.preview(six, expanded = true))
        assertTrue(MyMatchdayRules.isExpandable(six))
        assertFalse(MyMatchdayRules.isExpandable(six.take(5)))
    }

    @Test
    fun countdownClockThenDaysAndHours() {
        assertNull(MyMatchdayRules.countdown(now, now))
        // 3,723 seconds is 1 hour, 2 minutes and 3 seconds, and exactly 24 hours still uses the
        // clock form.
        assertEquals("01:02:03", MyMatchdayRules.countdown(now.plusSeconds(3_723), now))
        assertEquals("24:00:00", MyMatchdayRules.countdown(now.plusSeconds(86_400), now))
        // Beyond a day the minutes round up: 24:59:59 reads as 1d 1h.
        assertEquals("1d 1h", MyMatchdayRules.countdown(now.plusSeconds(89_999), now))
    }
}
