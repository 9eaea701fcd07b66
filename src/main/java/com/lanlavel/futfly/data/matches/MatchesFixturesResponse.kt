/*
 * Bundles a list of live fixtures with their freshness state and the instant they were stored.
 */
package com.lanlavel.futfly.data.matches

import com.lanlavel.futfly.data.live.LiveFixture
import java.time.Instant

data class MatchesFixturesResponse(
    val fixtures: List<LiveFixture>,
    val freshness: MatchesDataFreshness,
    val storedAt: Instant
)
