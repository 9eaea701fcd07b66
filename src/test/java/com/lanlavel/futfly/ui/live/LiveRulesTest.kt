/*
 * Calls LiveRules directly on fixtures from liveFixture, with every time counted from testKickoff.
 * The tests cover which statuses count as live, a four-hour display window, two cache-age limits,
 * keeping one snapshot per fixture id, and the order of leagues and of the matches inside each
 * league.
 */
package com.lanlavel.futfly.ui.live

import com.lanlavel.futfly.data.live.LiveLeague
import com.lanlavel.futfly.liveFixture
import com.lanlavel.futfly.testKickoff
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The branches of [LiveRules] the Live tab rests on: what is live and shown, duplicates, cache age and order. */
class LiveRulesTest {
    @Test
    fun liveShownWindowAndCacheAge() {
        assertTrue(LiveRules.isLive(liveFixture(status = "HT")))
        // A running minute counts as live even without a live status; a final status never does.
        assertTrue(LiveRules.isLive(liveFixture(status = "NS", elapsed = 3)))
        assertFalse(LiveRules.isLive(liveFixture(status = "FT", elapsed = 90)))
        assertFalse(LiveRules.isLive(liveFixture(status = "NS")))

        val fourHours = testKickoff.plusSeconds(4 * 3600)
        // A live match stays displayable up to exactly four hours after kickoff, and not one
        // second longer.
        assertTrue(LiveRules.isDisplayable(liveFixture(status = "2H"), fourHours))
        assertFalse(LiveRules.isDisplayable(liveFixture(status = "2H"), fourHours.plusSeconds(1)))

        // A cache entry is fresh below 30 seconds; after a failed refresh it can still be used up
        // to and including 120 seconds.
        assertTrue(LiveRules.cacheIsFresh(testKickoff, testKickoff.plusSeconds(29)))
        assertFalse(LiveRules.cacheIsFresh(testKickoff, testKickoff.plusSeconds(30)))
        assertTrue(LiveRules.cacheIsUsableWhenRefreshFails(testKickoff, testKickoff.plusSeconds(120)))
        assertFalse(LiveRules.cacheIsUsableWhenRefreshFails(testKickoff, testKickoff.plusSeconds(121)))
    }

    @Test
    fun duplicatesKeepTheMostAdvancedSnapshot() {
        val firstHalf = liveFixture(id = 1, status = "1H", homeGoals = 0, awayGoals = 0, elapsed = 20)
        val secondHalf = firstHalf.copy(statusShort = "2H", elapsed = 60, homeGoals = 1)
        val earlier = liveFixture(id = 2, kickoff = testKickoff.minusSeconds(60))
        // Fixture 1 arrives twice and only the second-half copy survives; the output lists the
        // fixture with the earlier kickoff first, not the first one in the input.
        assertEquals(listOf(earlier, secondHalf), LiveRules.deduplicated(listOf(firstHalf, earlier, secondHalf)))
        // Same status: the snapshot with a known score wins; postponed ranks below not started.
        assertEquals(firstHalf, LiveRules.deduplicated(listOf(firstHalf.copy(homeGoals = null, awayGoals = null), firstHalf)).single())
        val postponed = liveFixture(id = 3, status = "PST")
        assertEquals("NS", LiveRules.deduplicated(listOf(postponed, postponed.copy(statusShort = "NS"))).single().statusShort)
    }

    @Test
    fun leaguesByPriorityThenMatchesLiveFirst() {
        val premier = liveFixture().league
        fun league(id: Int, name: String, country: String?) = LiveLeague(id, name, country, null, null)
        val leagues = listOf(
            league(703, "Premier League U21", "England"),
            league(44, "Super League Women", "England"),
            league(667, "Club Friendlies", "World"),
            league(94, "Primeira Liga", "Portugal"),
            league(88, "Eredivisie", "Netherlands"),
            league(45, "FA Cup", "England"),
            league(253, "Major League Soccer", "USA"),
            league(999, "Süper Lig", "Türkiye"),
            league(2, "UEFA Champions League", "World"),
        )
        // Every other league gets one first-half match, with ids counting up from 200, so their
        // matches give no reason to order these leagues.
        val others = leagues.mapIndexed { index, it -> liveFixture(id = 200 + index, status = "1H").copy(league = it) }
        val hour = 3600L
        val premierMatches = listOf(
            liveFixture(id = 1, status = "FT", kickoff = testKickoff.minusSeconds(3 * hour)),
            liveFixture(id = 2, status = "NS", kickoff = testKickoff.plusSeconds(hour)),
            liveFixture(id = 4, status = "2H"),
            liveFixture(id = 3, status = "1H"),
            liveFixture(id = 5, status = "2H", kickoff = testKickoff.minusSeconds(hour)),
        )

        val grouped = LiveRules.groupAndOrder(others + premierMatches)

        // The expected order 2, the Premier League, 999, 253, 45, 88, 94, 667, 44, 703 is not
        // ascending by id, so the ranking depends on more than the league id.
        assertEquals(listOf(2, premier.id, 999, 253, 45, 88, 94, 667, 44, 703), grouped.map { it.first.id })
        // Live matches come first, and among them 5, which kicked off an hour earlier, leads,
        // followed by 3 and 4, which share a kickoff. Then comes the not-started 2, then the
        // finished 1.
        assertEquals(listOf(5, 3, 4, 2, 1), grouped[1].second.map { it.id })
    }
}
