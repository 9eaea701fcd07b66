/*
 * Labels where a matches result came from: network, fresh cache, or old cache.
 */
package com.lanlavel.futfly.data.matches

enum class MatchesDataFreshness {
    NETWORK,
    CACHE,
    STALE_CACHE,
}
