package com.lanlavel.futfly.data

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap

/**
 * A local HTTP server for the data-layer tests. It answers each request target (path and query, exactly as sent)
 * with the status and body set in [answers], 404 otherwise, and points `futfly.backend` at itself until closed.
 */
class TestBackend : AutoCloseable {
    /** Status and body by request target, e.g. `"/fixtures?live=all"`. */
    val answers = ConcurrentHashMap<String, Pair<Int, String>>()
    /**
     * Read before init overrides it, so close can restore the caller's value or clear the
     * property.
     */
    private val previous = System.getProperty("futfly.backend")
    /**
     * Port 0 lets the OS pick a free port; init reads the port that was actually bound.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val (code, body) = answers[exchange.requestURI.toString()] ?: (404 to "{}")
            // The length sent must be the UTF-8 byte count, not the character count.
            val bytes = body.toByteArray()
            // An empty body gives length 0, which HttpServer treats as a chunked response; it
            // still ends when the stream closes.
            exchange.sendResponseHeaders(code, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
    }

    /**
     * Runs after the server initialiser above, so the bound port is already known.
     */
    init {
        System.setProperty("futfly.backend", "http://127.0.0.1:${server.address.port}")
    }

    override fun close() {
        // Delay 0 stops at once, without waiting for open exchanges.
        server.stop(0)
        if (previous == null) System.clearProperty("futfly.backend") else System.setProperty("futfly.backend", previous)
    }

    /**
     * Every item shares the same kickoff, league, teams and scores (2-1, 1-0 at half time); only
     * the id differs.
     */
    companion object {
        /** One fixture item as the fixture endpoints send it. */
        fun fixture(id: Int): String = """{"fixture":{"id":$id,"date":"2020-05-01T18:00:00Z",
            "status":{"short":"2H","long":"Second Half","elapsed":67}},
            "league":{"id":39,"name":"Premier League","country":"England","round":"Regular Season - 1",
            "logo":"l.png","season":2020},
            "teams":{"home":{"id":1,"name":"Home FC","logo":"h.png"},"away":{"id":2,"name":"Away FC","logo":"a.png"}},
            "goals":{"home":2,"away":1},"score":{"halftime":{"home":1,"away":0},
            "fulltime":{"home":2,"away":1},"penalty":{"home":null,"away":null}}}"""
    }
}
