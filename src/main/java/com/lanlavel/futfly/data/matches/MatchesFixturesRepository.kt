/*
 * Loads football fixtures from the backend over HTTP on the IO dispatcher and parses the JSON
 * "response" array with FixtureJsonParser. Only date lookups in fetch use the in-memory cache.
 * That cache lives in the companion object, so every instance of the class shares it. fetch serves
 * entries younger than five minutes; otherwise it calls the network and stores the result, and on
 * any failure it falls back to an entry up to fifteen minutes old, tagging each result with a
 * MatchesDataFreshness value. fetchIds and fetchLeagueSeason always call the network and let
 * errors propagate.
 */
package com.lanlavel.futfly.data.matches

import com.lanlavel.futfly.data.live.FixtureJsonParser
import com.lanlavel.futfly.data.live.LiveFixture
import com.lanlavel.futfly.data.backendUrl
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class MatchesFixturesRepository {
    suspend fun fetch(
        date: LocalDate,
        forceRefresh: Boolean = false,
        zoneId: ZoneId = ZoneId.systemDefault(),
        now: Instant = Instant.now(),
    ): MatchesFixturesResponse = withContext(Dispatchers.IO) {
        // The zone is part of the key because each zone sends a different timezone query for the
        // same date; keys are the date, a bar, then a zone id such as Europe/Paris.
        val cacheKey = "$date|${zoneId.id}"
        val cached = cache[cacheKey]
        val cacheAgeSeconds = cached?.let { now.epochSecond - it.storedAt.epochSecond }
        // The cache is used only if the entry is under FRESH_SECONDS old and no refresh was
        // forced: an entry stored 200 s ago is returned as CACHE, while one stored 300 s ago is
        // refetched. A storedAt later than now gives a negative age, which also counts as fresh.
        if (
            cached != null &&
            !forceRefresh &&
            cacheAgeSeconds != null &&
            cacheAgeSeconds < FRESH_SECONDS
        ) {
            return@withContext MatchesFixturesResponse(cached.fixtures, MatchesDataFreshness.CACHE, cached.storedAt)
        }

        val query = "date=$date&timezone=${URLEncoder.encode(zoneId.id, StandardCharsets.UTF_8)}"
        val connection = URL(backendUrl("https://api.scoreboard.example/fixtures?$query")).openConnection() as HttpURLConnection
        connection.requestMethod = "GET"
        connection.connectTimeout = 15_000
        connection.readTimeout = 15_000
        connection.setRequestProperty("Accept", "application/json")
        try {
            val responseCode = connection.responseCode
            // A non-2xx code throws IllegalStateException, which the catch below handles the same
            // way as a connection or parse failure.
            check(responseCode in 200..299)
            val text = connection.inputStream.bufferedReader().use { it.readText() }
            // A body without a "response" array parses as an empty list, which is still cached and
            // returned as NETWORK.
            val data = JSONObject(text).optJSONArray("response") ?: org.json.JSONArray()
            val fixtures = FixtureJsonParser.parse(data)
            cache[cacheKey] = CachedMatches(fixtures, now)
            MatchesFixturesResponse(fixtures, MatchesDataFreshness.NETWORK, now)
        } catch (t: Throwable) {
            // Fall back to whatever is cached now, as long as it is not too old
            val stale = cache[cacheKey]
            // Entries up to MAX_STALE_SECONDS old are reused after a failure: an entry 600 s old
            // gives STALE_CACHE, while one 901 s old rethrows the original error.
            if (stale != null && now.epochSecond - stale.storedAt.epochSecond <= MAX_STALE_SECONDS) {
                MatchesFixturesResponse(stale.fixtures, MatchesDataFreshness.STALE_CACHE, stale.storedAt)
            } else {
                throw t
            }
        } finally {
            connection.disconnect()
        }
    }

    suspend fun fetchIds(ids: List<Int>): List<LiveFixture> = withContext(Dispatchers.IO) {
        // Drops non-positive ids and duplicates, so [7, 7, 0, 3] becomes the query ids=7-3; if
        // nothing is left, no request is made.
        val selected = ids.filter { it > 0 }.distinct()
        if (selected.isEmpty()) return@withContext emptyList()

        val query = "ids=${selected.joinToString("-")}"
        val connection = URL(backendUrl("https://api.scoreboard.example/fixtures?$query")).openConnection() as HttpURLConnection
        connection.requestMethod = "GET"
        connection.connectTimeout = 15_000
        connection.readTimeout = 15_000
        connection.setRequestProperty("Accept", "application/json")
        try {
            val responseCode = connection.responseCode
            check(responseCode in 200..299)
            val text = connection.inputStream.bufferedReader().use { it.readText() }
            val data = JSONObject(text).optJSONArray("response") ?: org.json.JSONArray()
            FixtureJsonParser.parse(data)
        } finally {
            connection.disconnect()
        }
    }

    /**
     * Full season calendar for one league/season (backend GET /fixtures).
     */
    suspend fun fetchLeagueSeason(leagueID: Int, season: Int): List<LiveFixture> = withContext(Dispatchers.IO) {
        // Bad arguments fail with IllegalArgumentException before any connection is opened.
        require(leagueID > 0 && season > 0)
        val query = "league=$leagueID&season=$season"
        val connection = URL(backendUrl("https://api.scoreboard.example/fixtures?$query")).openConnection() as HttpURLConnection
        connection.requestMethod = "GET"
        connection.connectTimeout = 15_000
        connection.readTimeout = 15_000
        connection.setRequestProperty("Accept", "application/json")
        try {
            val responseCode = connection.responseCode
            check(responseCode in 200..299)
            val text = connection.inputStream.bufferedReader().use { it.readText() }
            val data = JSONObject(text).optJSONArray("response") ?: org.json.JSONArray()
            FixtureJsonParser.parse(data)
        } finally {
            connection.disconnect()
        }
    }

    private data class CachedMatches(
        val fixtures: List<LiveFixture>,
        val storedAt: Instant,
    )

    companion object {
        private const val FRESH_SECONDS = 5L * 60L
        private const val MAX_STALE_SECONDS = 15L * 60L
        private val cache = ConcurrentHashMap<String, CachedMatches>()
    }
}
