// Stand-in for FutFly's backend (not app code): an in-process HTTP server for tests and the start command.
package com.lanlavel.futfly.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.DateTimeException
import java.time.Instant
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.temporal.ChronoUnit
import java.util.TimeZone
import java.util.concurrent.Executors
import org.json.JSONObject

/**
 * Starts the stand-in on a free 127.0.0.1 port and points the app at it (system property `futfly.backend`).
 * It answers from the file named by the system property `futfly.stub.data` (default `stubs/futfly-data.json`).
 * It first sets the JVM's zone to one where it is mid-day, so the matches it places minutes from now fall on
 * today's date in the app whatever the hour and the machine's zone.
 */
object BackendStub {
    private const val ORIGIN = "futfly.stub.origin"

    /** Starts the server once per JVM (Robolectric sandboxes included), sets `futfly.backend` and returns the origin. */
    @Synchronized
    fun start(): String {
        val origin = System.getProperty(ORIGIN) ?: launch().also { System.setProperty(ORIGIN, it) }
        System.setProperty("futfly.backend", origin)
        return origin
    }

    private fun launch(): String {
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(12 - LocalTime.now(ZoneOffset.UTC).hour)))
        val file = File(System.getProperty("futfly.stub.data") ?: "stubs/futfly-data.json")
        val data = StubData(JSONObject(file.readText()), Instant.now().truncatedTo(ChronoUnit.MINUTES), ZoneId.systemDefault())
        val routes = StubRoutes(data)
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { exchange ->
            try {
                reply(exchange, routes)
            } finally {
                exchange.close()
            }
        }
        server.executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
        // Started from a daemon thread, so the server's own thread is a daemon too and never holds the JVM open.
        Thread { server.start() }.apply { isDaemon = true }.also { it.start() }.join()
        return "http://127.0.0.1:${server.address.port}"
    }

    private fun reply(exchange: HttpExchange, routes: StubRoutes) {
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter(String::isNotEmpty).associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
        val (code, body) = try {
            routes.answer(exchange.requestURI.path, query)?.let { 200 to it.toString() } ?: (404 to """{"errors":"unknown path"}""")
        } catch (error: IllegalArgumentException) {
            400 to obj("errors" to error.message).toString()
        } catch (error: DateTimeException) {
            400 to obj("errors" to error.message).toString()
        } catch (error: RuntimeException) {
            500 to obj("errors" to error.toString()).toString()
        }
        val bytes = body.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }
}
