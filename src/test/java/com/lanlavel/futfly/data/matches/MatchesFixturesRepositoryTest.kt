/*
 * Drives MatchesFixturesRepository against a TestBackend whose answers map is keyed by path and
 * query and holds a status code and a body. The date test takes one cached date through its whole
 * life by passing explicit now values: a network load, a cache hit a minute later, a stale copy
 * after a 503 ten minutes in, and finally an error. The second test checks that id lists and
 * league seasons become the expected query strings.
 */
package com.lanlavel.futfly.data.matches

import com.lanlavel.futfly.data.TestBackend
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

/** Fixtures by date (with its cache), by ids and by league season. */
class MatchesFixturesRepositoryTest {
    private val repository = MatchesFixturesRepository()

    @Test
    fun dateFixturesAreCachedThenServedStaleAfterAFailureUntilTooOld(): Unit = runBlocking {
        TestBackend().use { backend ->
            val target = "/fixtures?date=2020-05-01&timezone=Europe%2FIstanbul"
            backend.answers[target] = 200 to """{"response":[${TestBackend.fixture(7)}]}"""
            val date = LocalDate.of(2020, 5, 1)
            val zone = ZoneId.of("Europe/Istanbul")
            val start = Instant.parse("2020-05-01T18:00:00Z")

            // now is passed in rather than read from a clock, so the cache ages are exact: 60
            // seconds later is fresh, 600 seconds later is stale, and 1000 seconds later is
            // refused.
            val network = repository.fetch(date, zoneId = zone, now = start)
            assertEquals(MatchesDataFreshness.NETWORK, network.freshness)
            assertEquals(listOf(7), network.fixtures.map { it.id })
            assertEquals(MatchesDataFreshness.CACHE, repository.fetch(date, zoneId = zone, now = start.plusSeconds(60)).freshness)

            // From here every refresh fails, so what comes back depends only on the age of the
            // cached copy.
            backend.answers[target] = 503 to "{}"
            val stale = repository.fetch(date, zoneId = zone, now = start.plusSeconds(600))
            assertEquals(MatchesDataFreshness.STALE_CACHE, stale.freshness)
            assertEquals(listOf(7), stale.fixtures.map { it.id })
            // At 1000 seconds the stale copy is no longer served and the failure surfaces as
            // IllegalStateException, so the limit lies above 600 seconds and at or below 1000.
            assertThrows(IllegalStateException::class.java) {
                runBlocking { repository.fetch(date, zoneId = zone, now = start.plusSeconds(1000)) }
            }
        }
    }

    @Test
    fun idsAndLeagueSeasonReachTheirQueries() = runBlocking {
        TestBackend().use { backend ->
            backend.answers["/fixtures?ids=7-8"] = 200 to """{"response":[${TestBackend.fixture(7)},${TestBackend.fixture(8)}]}"""
            backend.answers["/fixtures?league=39&season=2020"] = 200 to """{"response":[${TestBackend.fixture(9)}]}"""

            // The ids 7, 8, 7, 0 produce the query ids=7-8: the repeated 7 and the 0 are absent,
            // and the rest are joined with dashes in first-seen order.
            assertEquals(listOf(7, 8), repository.fetchIds(listOf(7, 8, 7, 0)).map { it.id })
            assertEquals(listOf(9), repository.fetchLeagueSeason(39, 2020).map { it.id })
        }
    }
}
