/*
 * Names the three sources live data can be marked with: network, cache or stale cache.
 */
package com.lanlavel.futfly.data.live

enum class LiveDataFreshness { NETWORK, CACHE, STALE_CACHE }
