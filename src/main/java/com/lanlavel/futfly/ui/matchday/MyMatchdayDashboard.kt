/*
 * Splits fixtures into direct, schedule and favorite-league lists, plus an optional featured
 * fixture.
 */
package com.lanlavel.futfly.ui.matchday

import com.lanlavel.futfly.data.live.LiveFixture

data class MyMatchdayDashboard(
    val directFixtures: List<LiveFixture>,
    val scheduleFixtures: List<LiveFixture>,
    val favoriteLeagueFixtures: List<LiveFixture>,
    val featuredFixture: LiveFixture?,
)
