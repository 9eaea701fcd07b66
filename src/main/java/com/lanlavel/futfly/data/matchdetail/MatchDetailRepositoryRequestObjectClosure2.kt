package com.lanlavel.futfly.data.matchdetail

import com.lanlavel.futfly.data.backendUrl
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

/** GETs a match-detail [path] and hands the root object of the answer to [parser]. */
internal class MatchDetailRepositoryRequestObjectClosure2<T>(
    private val path: String,
    private val parser: (JSONObject) -> T,
) : suspend (CoroutineScope) -> T {
    override suspend fun invoke(scope: CoroutineScope): T {
        val connection = (URL(backendUrl("https://api.scores.example$path"))
            .openConnection() as HttpURLConnection)
        try {
            connection.connectTimeout = 15000
            connection.readTimeout = 15000
            connection.setRequestProperty("Accept", "application/json")
            val code = connection.responseCode
            check(code in 200..299)
            val text = connection.inputStream.bufferedReader()
                .use { it.readText() }
            return parser(JSONObject(text))
        } finally {
            connection.disconnect()
        }
    }
}
