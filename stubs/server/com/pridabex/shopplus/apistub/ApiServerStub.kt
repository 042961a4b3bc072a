// Stand-in for the SDK's API server, for tests and the example under Robolectric.
// It runs an okhttp3 MockWebServer on 127.0.0.1 with a Dispatcher that implements the protocol:
//   auth/partner-login  issues a random access/refresh token pair for the user (expiry in Asia/Seoul time)
//   auth/refresh        swaps an issued, unexpired, unused refresh token for a new pair (the old one is revoked)
//   campaign/list       (Bearer token) returns the campaigns read once from campaigns.json
//   cart                (Bearer token) stores the posted cart item and returns the user's cart count
// Anything else answers 404. Tokens live only in memory, for the life of the stub.
package com.pridabex.shopplus.apistub

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.io.File
import java.net.InetAddress
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

class ApiServerStub(campaignsFile: File = File("stubs/server/campaigns.json")) {

    @Volatile var accessTokenLifetimeSeconds: Long = 3600
    @Volatile var refreshTokenLifetimeSeconds: Long = 14L * 24 * 3600

    private class Grant(val userId: String, val expiresAt: Instant)

    private val gson = Gson()
    private val campaigns: JsonArray = campaignsFile.reader(Charsets.UTF_8).use { JsonParser.parseReader(it).asJsonArray }
    private val accessTokens = ConcurrentHashMap<String, Grant>()
    private val refreshTokens = ConcurrentHashMap<String, Grant>()
    private val counts = ConcurrentHashMap<String, AtomicInteger>()
    private val cart = mutableListOf<JsonObject>() // guarded by itself
    private val server = MockWebServer()

    /** The cart bodies stored so far, in arrival order (a snapshot). */
    val cartItems: List<JsonObject>
        get() = synchronized(cart) { cart.toList() }

    /** Starts listening on 127.0.0.1 on an ephemeral port; returns the base URL, ending in "/". */
    fun start(): String {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = handle(request)
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        return "http://127.0.0.1:${server.port}/"
    }

    /** How many requests arrived for [path], e.g. "auth/refresh". */
    fun requestCount(path: String): Int = counts[path.trim('/')]?.get() ?: 0

    fun shutdown() = server.shutdown()

    private fun handle(request: RecordedRequest): MockResponse {
        val path = (request.requestUrl?.encodedPath ?: request.path.orEmpty().substringBefore('?')).trim('/')
        counts.computeIfAbsent(path) { AtomicInteger() }.incrementAndGet()
        val body = parseObject(request.body.readUtf8())
        return when (path) {
            "auth/partner-login" -> login(body)
            "auth/refresh" -> refresh(body)
            "campaign/list" -> authorized(request) { answer(200, result("0000").apply { add("datas", campaigns) }) }
            "cart" -> authorized(request) { addToCart(body) }
            else -> answer(404, result("9999"))
        }
    }

    private fun login(body: JsonObject?): MockResponse {
        val userId = body.text("userId")
        if (userId.isNullOrBlank() || body.text("affiliateId").isNullOrBlank() || body.text("site").isNullOrBlank()) {
            return answer(400, result("1001"))
        }
        return issueTokens(userId)
    }

    private fun refresh(body: JsonObject?): MockResponse {
        val token = body.text("refreshToken") ?: return answer(401, result("1004"))
        // remove() is atomic: of several concurrent refreshes with one token, only one gets the grant.
        val grant = refreshTokens.remove(token)
        if (grant == null || !Instant.now().isBefore(grant.expiresAt)) return answer(401, result("1004"))
        return issueTokens(grant.userId)
    }

    private fun issueTokens(userId: String): MockResponse {
        val now = Instant.now()
        val access = "at-" + UUID.randomUUID()
        val refresh = "rt-" + UUID.randomUUID()
        val accessExpiry = now.plusSeconds(accessTokenLifetimeSeconds)
        val refreshExpiry = now.plusSeconds(refreshTokenLifetimeSeconds)
        accessTokens[access] = Grant(userId, accessExpiry)
        refreshTokens[refresh] = Grant(userId, refreshExpiry)
        val data = JsonObject().apply {
            addProperty("accessToken", access)
            addProperty("refreshToken", refresh)
            addProperty("accessTokenExpireAt", EXPIRY_FORMAT.format(accessExpiry))
            addProperty("refreshTokenExpireAt", EXPIRY_FORMAT.format(refreshExpiry))
        }
        return answer(200, result("0000").apply { add("data", data) })
    }

    private fun authorized(request: RecordedRequest, block: () -> MockResponse): MockResponse {
        val header = request.getHeader("Authorization").orEmpty()
        val token = if (header.startsWith("Bearer ")) header.removePrefix("Bearer ").trim() else ""
        val grant = accessTokens[token]
        if (grant == null || !Instant.now().isBefore(grant.expiresAt)) return answer(401, result("1003"))
        return block()
    }

    private fun addToCart(body: JsonObject?): MockResponse {
        if (body == null) return answer(400, result("1001"))
        val userId = body.text("userId")
        val count = synchronized(cart) {
            cart.add(body)
            cart.count { it.text("userId") == userId }
        }
        return answer(200, result("0000").apply { add("data", JsonObject().apply { addProperty("cartCount", count) }) })
    }

    private fun parseObject(text: String): JsonObject? =
        runCatching { JsonParser.parseString(text) }.getOrNull()?.takeIf { it.isJsonObject }?.asJsonObject

    private fun JsonObject?.text(name: String): String? =
        this?.get(name)?.takeIf { it.isJsonPrimitive }?.asString

    private fun result(code: String) = JsonObject().apply { addProperty("resultCode", code) }

    private fun answer(code: Int, json: JsonObject): MockResponse =
        MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(gson.toJson(json))

    private companion object {
        val EXPIRY_FORMAT: DateTimeFormatter =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.of("Asia/Seoul"))
    }
}
