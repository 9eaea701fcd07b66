/*
 * Sets the cache age windows, measured in whole epoch seconds.
 */
package com.lanlavel.futfly.data.live

import java.time.Instant

object LiveCacheRules {
    const val freshTtlSeconds = 30L
    const val maximumStaleSeconds = 120L
    /**
     * An entry stored exactly 30 seconds ago is no longer fresh.
     */
    fun isFresh(storedAt: Instant, now: Instant): Boolean = now.epochSecond - storedAt.epochSecond < freshTtlSeconds
    /**
     * After a failed fetch, an entry up to and including 120 seconds old can still be used.
     */
    fun isUsableAfterFailure(storedAt: Instant, now: Instant): Boolean = now.epochSecond - storedAt.epochSecond <= maximumStaleSeconds
}
