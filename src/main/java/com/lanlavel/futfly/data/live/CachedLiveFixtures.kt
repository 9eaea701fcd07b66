/*
 * Pairs parsed fixtures with the instant they were stored, which the cache age rules compare
 * against now.
 */
package com.lanlavel.futfly.data.live

import java.time.Instant

data class CachedLiveFixtures(val fixtures: List<LiveFixture>, val storedAt: Instant)
