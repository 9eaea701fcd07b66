/*
 * Fetches live fixtures on the IO dispatcher and returns a fresh cached copy unless a refresh is
 * forced. On a network hit it parses the JSON, caches the result stamped with now and reports
 * NETWORK. On any failure it returns an older cache if the rules allow it, and otherwise rethrows.
 */
package com.lanlavel.futfly.data.live

import com.lanlavel.futfly.data.backendUrl
import java.net.HttpURLConnection
import java.net.URL
import java.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

private const val LIVE_URL = "https://api.scoreboard.example/fixtures?live=all"

private fun getCached(): CachedLiveFixtures? = CacheStore.get()

class LiveFixturesRepository {

    suspend fun fetchLiveFixtures(
        forceRefresh: Boolean = false,
        now: Instant = Instant.now(),
    ): LiveFixturesResponse = withContext(Dispatchers.IO) {
        val cached = getCached()

        // forceRefresh skips only this shortcut; the fallback after a failure still applies.
        if (cached != null && !forceRefresh && LiveCacheRules.isFresh(cached.storedAt, now)) {
            return@withContext LiveFixturesResponse(cached.fixtures, LiveDataFreshness.CACHE, cached.storedAt)
        }

        val connection = (URL(backendUrl(LIVE_URL)).openConnection() as HttpURLConnection).apply {
            requestMethod = "GET"
            connectTimeout = 15_000
            readTimeout = 15_000
            setRequestProperty("Accept", "application/json")
        }

        try {
            val code = connection.responseCode
            // Throwing here lands in the catch, so HTTP errors also get the stale-cache fallback.
            if (code !in 200..299) {
                throw IllegalStateException("Live fixtures are unavailable (HTTP $code)")
            }

            val body = connection.inputStream.bufferedReader().use { it.readText() }
            // A body without a response array yields an empty list, which is still cached as a
            // fresh result.
            val responseArray = JSONObject(body).optJSONArray("response") ?: JSONArray()

            val fixtures = FixtureJsonParser.parse(responseArray)
            // Stored with the passed now, so a caller-supplied time also sets the cache age.
            CacheStore.put(CachedLiveFixtures(fixtures, now))
            LiveFixturesResponse(fixtures, LiveDataFreshness.NETWORK, now)
        } catch (error: Throwable) {
            // Fall back to an older cache entry if it is still usable after a failed fetch.
            val staleCache = getCached()
            // Reads the cache again rather than reusing cached, and applies its own age rule
            // instead of isFresh.
            if (staleCache != null && LiveCacheRules.isUsableAfterFailure(staleCache.storedAt, now)) {
                return@withContext LiveFixturesResponse(
                    staleCache.fixtures,
                    LiveDataFreshness.STALE_CACHE,
                    staleCache.storedAt,
                )
            }
            throw error
        } finally {
            connection.disconnect()
        }
    }
}
