package com.lanlavel.futfly.data.matchdetail

import org.json.JSONArray

internal class MatchDetailRepositoryLineupsClosure2(
    private val receiver: MatchDetailRepository
) : (JSONArray) -> List<MatchLineup> {
    override fun invoke(p0: JSONArray): List<MatchLineup> {
        return receiver.parseLineups(p0)
    }
}
