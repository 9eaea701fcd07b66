/*
 * Carries one match fixture as parsed from a live scores feed: identity, kickoff, status text,
 * elapsed minutes, league, both teams, and nullable goal, half-time, full-time and penalty
 * tallies.
 */
package com.lanlavel.futfly.data.live

import java.time.Instant

data class LiveFixture(
    val id: Int,
    val kickoff: Instant,
    val statusShort: String?,
    val statusLong: String?,
    val elapsed: Int?,
    val league: LiveLeague,
    val home: LiveTeam,
    val away: LiveTeam,
    val homeGoals: Int?,
    val awayGoals: Int?,
    /** Half-time and full-time scores. */
    val halfTimeHome: Int? = null,
    val halfTimeAway: Int? = null,
    val fullTimeHome: Int? = null,
    val fullTimeAway: Int? = null,
    /** Penalty-shootout score. */
    val penaltyHome: Int? = null,
    val penaltyAway: Int? = null,
)
