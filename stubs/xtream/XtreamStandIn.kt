// Stand-in for an Xtream Codes IPTV server, which can't be had here: a small working server on
// 127.0.0.1 that answers player_api.php and get.php from its own data file (xtream-data.json beside
// this file), and the /live, /movie and /series stream paths of the items in it with a short stream
// that it writes itself: about 60 s of silence as a mu-law WAV. It records every request it gets.
package stubs.xtream

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.CopyOnWriteArrayList

class XtreamStandIn(port: Int = 0) : AutoCloseable {
    private val data: JsonObject = javaClass.getResourceAsStream("/xtream-data.json")!!
        .bufferedReader().use { JsonParser.parseReader(it).asJsonObject }
    private val gson = Gson()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    /** Path and query of every request, in the order they came. */
    val requests: MutableList<String> = CopyOnWriteArrayList()

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    /**
     * A WAV file of silence: format tag 7 (mu-law), 8000 Hz, 8 bits, mono. Players find it by its
     * RIFF header whatever the path's extension says.
     */
    private val silence: ByteArray = ByteBuffer.allocate(44 + SILENCE_SECONDS * 8000).order(ByteOrder.LITTLE_ENDIAN).apply {
        val dataSize = SILENCE_SECONDS * 8000
        put("RIFF".toByteArray()).putInt(36 + dataSize).put("WAVE".toByteArray())
        put("fmt ".toByteArray()).putInt(16).putShort(7).putShort(1).putInt(8000).putInt(8000).putShort(1).putShort(8)
        put("data".toByteArray()).putInt(dataSize)
        while (hasRemaining()) put(0xFF.toByte()) // mu-law's zero
    }.array()

    init {
        server.createContext("/") { exchange ->
            exchange.use {
                requests.add(exchange.requestURI.rawPath + (exchange.requestURI.rawQuery?.let { "?$it" } ?: ""))
                handle(exchange)
            }
        }
        server.start()
    }

    override fun close() = server.stop(0)

    private companion object {
        const val SILENCE_SECONDS = 60
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.rawPath
        val query = query(exchange)
        val stream = Regex("^/(live|movie|series)/([^/]+)/([^/]+)/([^/.]+)\\.[^/]+$").find(path)
        when {
            path == "/player_api.php" -> {
                val account = account(query["username"], query["password"])
                val answer = if (account == null) JsonObject().apply { add("user_info", JsonObject().apply { addProperty("auth", 0) }) }
                else playerApi(account, query)
                send(exchange, 200, gson.toJson(answer), "application/json")
            }
            path == "/get.php" -> {
                // Unlike a real Xtream get.php, this ignores the type and output parameters and
                // lists live streams only, each with a .ts path.
                if (account(query["username"], query["password"]) == null) send(exchange, 401, "Unauthorized", "text/plain")
                else send(exchange, 200, m3u(query.getValue("username"), query.getValue("password")), "audio/x-mpegurl")
            }
            // Any stream path that passes the checks gets the same 60 s of WAV silence, whatever
            // its extension, where a real Xtream server sends the item's own media.
            stream != null -> {
                val (kind, user, pass, id) = stream.destructured
                val item = item(kind, id)
                when {
                    account(decode(user), decode(pass)) == null -> send(exchange, 401, "Unauthorized", "text/plain")
                    item == null -> send(exchange, 404, "Not found", "text/plain")
                    else -> send(exchange, 200, silence, "audio/wav")
                }
            }
            else -> send(exchange, 404, "Not found", "text/plain")
        }
    }

    private fun playerApi(account: JsonObject, query: Map<String, String>): JsonElement = when (query["action"]) {
        null -> JsonObject().apply {
            add("user_info", account.deepCopy().apply { addProperty("auth", 1) })
            // server_info has just these four fields, fewer than a real Xtream server gives; a
            // real server also reports, for example, its time zone and HTTPS port.
            add("server_info", JsonObject().apply {
                addProperty("url", "127.0.0.1")
                addProperty("port", server.address.port.toString())
                addProperty("server_protocol", "http")
                addProperty("timestamp_now", System.currentTimeMillis() / 1000)
            })
        }
        "get_live_categories" -> list("live_categories")
        "get_live_streams" -> list("live_streams")
        "get_vod_categories" -> list("vod_categories")
        "get_vod_streams" -> list("vod_streams")
        "get_series_categories" -> list("series_categories")
        "get_series" -> JsonArray().apply { list("series").forEach { add(it.asJsonObject.deepCopy().apply { remove("seasons") }) } }
        "get_series_info" -> {
            val series = list("series").map { it.asJsonObject }.firstOrNull { it.get("series_id").asString == query["series_id"] }
            JsonObject().apply {
                add("info", series?.deepCopy()?.apply { remove("seasons") } ?: JsonObject())
                add("episodes", JsonObject().apply {
                    series?.getAsJsonObject("seasons")?.entrySet()?.forEach { (season, episodes) ->
                        add(season, JsonArray().apply {
                            episodes.asJsonArray.forEach { add(it.asJsonObject.deepCopy().apply { addProperty("season", season.toInt()) }) }
                        })
                    }
                })
            }
        }
        else -> JsonArray()
    }

    private fun m3u(username: String, password: String): String = buildString {
        append("#EXTM3U\n")
        val categories = list("live_categories").associate { it.asJsonObject.get("category_id").asString to it.asJsonObject.get("category_name").asString }
        list("live_streams").map { it.asJsonObject }.forEach { stream ->
            val name = stream.get("name").asString
            append("#EXTINF:-1 tvg-name=\"$name\" tvg-logo=\"${stream.get("stream_icon").asString}\" ")
            append("group-title=\"${categories[stream.get("category_id").asString].orEmpty()}\",$name\n")
            append("$baseUrl/live/$username/$password/${stream.get("stream_id").asString}.ts\n")
        }
    }

    private fun item(kind: String, id: String): JsonObject? = when (kind) {
        "live" -> list("live_streams").map { it.asJsonObject }.firstOrNull { it.get("stream_id").asString == id }
        "movie" -> list("vod_streams").map { it.asJsonObject }.firstOrNull { it.get("stream_id").asString == id }
        else -> list("series").flatMap { series -> series.asJsonObject.getAsJsonObject("seasons").entrySet().flatMap { it.value.asJsonArray } }
            .map { it.asJsonObject }.firstOrNull { it.get("id").asString == id }
    }

    private fun list(name: String): JsonArray = data.getAsJsonArray(name)

    private fun account(username: String?, password: String?): JsonObject? = data.getAsJsonArray("accounts")
        .map { it.asJsonObject }
        .firstOrNull { it.get("username").asString == username && it.get("password").asString == password }

    private fun query(exchange: HttpExchange): Map<String, String> = exchange.requestURI.rawQuery.orEmpty()
        .split('&').filter { it.isNotEmpty() }
        .associate { pair -> decode(pair.substringBefore('=')) to decode(pair.substringAfter('=', "")) }

    private fun decode(value: String) = URLDecoder.decode(value, "UTF-8")

    private fun send(exchange: HttpExchange, status: Int, body: String, type: String) = send(exchange, status, body.toByteArray(), type)

    private fun send(exchange: HttpExchange, status: Int, bytes: ByteArray, type: String) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
