package com.lanlavel.futfly.data.matchdetail

import kotlinx.coroutines.CoroutineScope
import org.json.JSONArray

/** GETs a match-detail [path] and hands the `response` array of the answer to [parser]. */
internal class ArrayRequest<T>(
    private val path: String,
    private val parser: (JSONArray) -> List<T>,
) : suspend (CoroutineScope) -> List<T> {
    /**
     * A missing or non-array `response` becomes an empty array, so [parser] never receives null.
     */
    override suspend fun invoke(scope: CoroutineScope): List<T> =
        ObjectRequest(path) { parser(it.optJSONArray("response") ?: JSONArray()) }(scope)
}
