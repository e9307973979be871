package com.app.mlounge

import okhttp3.OkHttpClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.io.Closeable
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A local MockWebServer standing in for every host the app names: [client] sends each request to
 * it, with the host it was meant for in X-Original-Host. A test answers an address with [on]
 * ("host/path?query", matched as a prefix: the longest, and of those the latest, wins); anything
 * else gets a 404.
 */
class FakeWeb : Closeable {
    private val server = MockWebServer()
    private val routes = CopyOnWriteArrayList<Pair<String, (RecordedRequest) -> MockResponse>>()
    val requests = CopyOnWriteArrayList<RecordedRequest>()

    init {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests.add(request)
                val address = address(request)
                return routes.filter { address.startsWith(it.first) }.sortedBy { it.first.length }.lastOrNull()?.second?.invoke(request)
                    ?: MockResponse().setResponseCode(404)
            }
        }
        server.start()
    }

    val client: OkHttpClient = OkHttpClient.Builder().addInterceptor { chain ->
        val request = chain.request()
        val local = request.url.newBuilder().scheme("http").host(server.hostName).port(server.port).build()
        chain.proceed(request.newBuilder().url(local).header("X-Original-Host", request.url.host).build())
    }.build()

    fun on(address: String, body: String, code: Int = 200, vararg headers: Pair<String, String>) {
        routes.add(address to { _ -> MockResponse().setResponseCode(code).setBody(body).apply { headers.forEach { setHeader(it.first, it.second) } } })
    }

    fun on(address: String, response: (RecordedRequest) -> MockResponse) {
        routes.add(address to response)
    }

    /** What was asked of [address] (a prefix, as in [on]). */
    fun asked(address: String) = requests.filter { address(it).startsWith(address) }

    /** The server's own address for [path], for code that fetches without the client; it answers as "local" + path. */
    fun localUrl(path: String) = server.url(path).toString()

    private fun address(request: RecordedRequest) = (request.getHeader("X-Original-Host") ?: "local") + (request.path ?: "")

    override fun close() = server.shutdown()
}
