/*
 * Lets the repository's lineup parsing be passed wherever a (JSONArray) -> List<MatchLineup>
 * function is expected.
 */
package com.lanlavel.futfly.data.matchdetail

import org.json.JSONArray

internal class LineupsParser(
    private val repository: MatchDetailRepository
) : (JSONArray) -> List<MatchLineup> {
    override fun invoke(raw: JSONArray): List<MatchLineup> {
        return repository.parseLineups(raw)
    }
}
