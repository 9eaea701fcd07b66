/*
 * Runs one LiveFixturesRepository against a TestBackend serving /fixtures?live=all, passing
 * explicit times as now so the test controls cache age. Each step sees the cache left by the step
 * before.
 */
package com.lanlavel.futfly.data.live

import com.lanlavel.futfly.data.TestBackend
import java.time.Instant
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

/** The live feed: the fixture mapping (explicit nulls stay null) and the cache (fresh, stale after a failure, too old). */
class LiveFixturesRepositoryTest {
    @Test
    fun mapsFixturesAndFallsBackToTheCacheWhileItIsYoungEnough(): Unit = runBlocking {
        TestBackend().use { backend ->
            backend.answers["/fixtures?live=all"] = 200 to """{"response":[${TestBackend.fixture(7)}]}"""
            val repository = LiveFixturesRepository()
            val start = Instant.parse("2020-05-01T18:00:00Z")

            // A forced refresh at start goes to the network and stores the result at start, and
            // the item maps field by field into LiveFixture.
            val network = repository.fetchLiveFixtures(forceRefresh = true, now = start)
            assertEquals(LiveDataFreshness.NETWORK, network.freshness)
            assertEquals(
                LiveFixture(
                    7, start, "2H", "Second Half", 67,
                    LiveLeague(39, "Premier League", "England", "Regular Season - 1", "l.png", 2020),
                    LiveTeam(1, "Home FC", "h.png"), LiveTeam(2, "Away FC", "a.png"),
                    homeGoals = 2, awayGoals = 1, halfTimeHome = 1, halfTimeAway = 0, fullTimeHome = 2, fullTimeAway = 1,
                ),
                network.fixtures.single(),
            )
            // Ten seconds later, without forcing, the stored copy is still fresh enough to serve.
            assertEquals(LiveDataFreshness.CACHE, repository.fetchLiveFixtures(now = start.plusSeconds(10)).freshness)

            backend.answers["/fixtures?live=all"] = 500 to "{}"
            // With the backend now answering 500, a call at 100 s gets the stale copy with its
            // original storedAt, so the fresh window ends before 100 s.
            val stale = repository.fetchLiveFixtures(now = start.plusSeconds(100))
            assertEquals(LiveDataFreshness.STALE_CACHE, stale.freshness)
            assertEquals(start, stale.storedAt)
            // At 200 s the copy is too old to fall back on, and the failure surfaces as
            // IllegalStateException.
            assertThrows(IllegalStateException::class.java) {
                runBlocking { repository.fetchLiveFixtures(now = start.plusSeconds(200)) }
            }

            // Explicit JSON nulls for country and home logo must come through as null.
            val nulls = TestBackend.fixture(8).replace("\"England\"", "null").replace("\"h.png\"", "null")
            backend.answers["/fixtures?live=all"] = 200 to """{"response":[$nulls]}"""
            val parsed = repository.fetchLiveFixtures(forceRefresh = true, now = start).fixtures.single()
            assertEquals(null to null, parsed.league.country to parsed.home.logoUrl)
        }
    }
}
