package com.lanlavel.futfly.data.matchdetail

import com.lanlavel.futfly.data.backendUrl
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

/** GETs a match-detail [path] and hands the root object of the answer to [parser]. */
internal class ObjectRequest<T>(
    private val path: String,
    private val parser: (JSONObject) -> T,
) : suspend (CoroutineScope) -> T {
    /**
     * A new MatchDetailRepository is built on each call; [path] must begin with '/', e.g.
     * /fixtures?id=7, to join the host.
     */
    override suspend fun invoke(scope: CoroutineScope): T =
        parser(MatchDetailRepository().requestJson(backendUrl("https://api.scores.example$path")))
}
