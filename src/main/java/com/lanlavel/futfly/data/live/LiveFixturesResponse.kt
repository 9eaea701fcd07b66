/*
 * Pairs fetched fixtures with where they came from and when they were stored.
 */
package com.lanlavel.futfly.data.live

import java.time.Instant

data class LiveFixturesResponse(
    val fixtures: List<LiveFixture>,
    val freshness: LiveDataFreshness,
    val storedAt: Instant,
)
