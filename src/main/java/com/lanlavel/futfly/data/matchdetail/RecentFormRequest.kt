package com.lanlavel.futfly.data.matchdetail

import com.lanlavel.futfly.data.live.FixtureJsonParser
import com.lanlavel.futfly.data.live.LiveFixture
import kotlinx.coroutines.CoroutineScope

/** Loads a team's last five fixtures for its form (GET /fixtures?team={id}&last=5). */
internal class RecentFormRequest(
    private val teamID: Int,
) : suspend (CoroutineScope) -> List<LiveFixture> {
    override suspend fun invoke(scope: CoroutineScope): List<LiveFixture> {
        require(teamID > 0)
        // Goes through ArrayRequest, so a missing response array gives an empty list rather than
        // an error.
        return ArrayRequest("/fixtures?team=$teamID&last=5", FixtureJsonParser::parse)(scope)
    }
}
