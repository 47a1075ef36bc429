// Replacement for the app's backend server, which can't be had here: a small HTTP server (the
// JDK's com.sun.net.httpserver) on this machine that serves every endpoint DagalaWebService
// declares under api/v1/customer/, and product images and a 3 s video (clip.mp4, made once with
// ffmpeg's testsrc) under images/. It works from its own data
// file (data.json beside it) and keeps users, tokens, feedback, stock and sales in memory.
// Start: DagalaBackend.start() (port 0 picks a free one); it sets the system property
// dagala.baseUrl that Constants.baseUrl reads, and dagala.videoUrl that DagalaVM.videoUrl reads.
package backendstub

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import okhttp3.MultipartReader
import okio.buffer
import okio.source

class DagalaBackend private constructor() {
    class Product(
        val section: String, val slug: String, val name: String, val price: String, val sku: String,
        var stock_quantity: Int, val added: String, val image_urls: String, val video_urls: String,
        val quill_delta: String
    )
    class Article(val title: String, val content: String)
    class Place(val city: String, val locality: String, val latitude: Double, val longitude: Double)
    class Data(val products: List<Product>, val articles: List<Article>, val places: List<Place>)
    data class User(
        val username: String, val phoneNumber: String, val password: String,
        var firebaseIdToken: String, var firebaseMessagingToken: String, val webToken: String
    )
    data class Feedback(val phoneNumber: String, val type: String, val itemId: String)
    data class Sale(
        val id: String, val phoneNumber: String, val place: String, val latitude: String,
        val longitude: String, val lines: Map<String, Int>, val images: List<ByteArray> = emptyList()
    )

    private val gson = Gson()
    lateinit var data: Data
        private set
    val users = mutableListOf<User>()
    val feedback = mutableListOf<Feedback>()
    val sales = mutableListOf<Sale>()
    private var server: HttpServer? = null
    var port = 0
        private set
    val baseUrl get() = "http://127.0.0.1:$port/"

    private class Reply(val code: Int, val body: Any)
    private class Request(val exchange: HttpExchange, val query: Map<String, String>, val user: User?) {
        val form: Map<String, String> by lazy { parseQuery(exchange.requestBody.readBytes().decodeToString()) }
        val parts: List<Pair<String, ByteArray>> by lazy { readParts(exchange) }
        fun part(name: String) = parts.firstOrNull { it.first == name }?.second?.decodeToString()
    }

    /** Loads the data file afresh and forgets every user, feedback and sale. */
    @Synchronized
    fun reset() {
        data = gson.fromJson(javaClass.getResource("data.json")!!.readText(), Data::class.java)
        users.clear(); feedback.clear(); sales.clear()
    }

    @Synchronized
    fun startServer() {
        if (server != null) return
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            createContext("/") { exchange -> try { serve(exchange) } finally { exchange.close() } }
            start()
        }
        port = server!!.address.port
        System.setProperty("dagala.baseUrl", baseUrl)
        System.setProperty("dagala.videoUrl", baseUrl + "images/clip.mp4")
    }

    /** Stops answering; startServer() answers again on the same port. */
    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun serve(exchange: HttpExchange) {
        val path = exchange.requestURI.rawPath
        if (path.startsWith("/images/")) {
            val file = javaClass.getResource("images/" + path.removePrefix("/images/").substringAfterLast('/'))
            val bytes = file?.readBytes()
            exchange.sendResponseHeaders(if (bytes == null) 404 else 200, bytes?.size?.toLong() ?: -1)
            bytes?.let { exchange.responseBody.write(it) }
            return
        }
        val route = path.removePrefix("/api/v1/customer/")
        val query = parseQuery(exchange.requestURI.rawQuery ?: "")
        val reply = synchronized(this) {
            val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
            val user = users.firstOrNull { it.webToken == token }
            val request = Request(exchange, query, user)
            when {
                route == "register" -> register(request)
                route == "checkcreds" -> checkCreds(request.form)
                route == "quicksearch" -> quickSearch(query)
                route == "reverse" -> reverse(query)
                route == "auth/updatetoken" -> updateTokens(request)
                !route.startsWith("auth/") -> Reply(404, error("No such endpoint"))
                user == null -> Reply(401, error("Unauthorized"))
                route == "auth/customerhome" -> Reply(200, mapOf("status" to "success", "error" to "", "data" to home(user)))
                route.startsWith("auth/product/") -> productDetail(route.removePrefix("auth/product/"))
                route == "auth/products" -> Reply(200, list(page(data.products, query)))
                route.startsWith("auth/category/") ->
                    Reply(200, list(page(data.products.filter { it.section == route.removePrefix("auth/category/") }, query)))
                route == "auth/articles" -> Reply(200, mapOf("status" to "success", "error" to "", "articles" to page(data.articles, query)))
                route == "auth/feedback" -> addFeedback(request)
                route == "auth/cart" -> cart(request)
                route == "auth/order" -> order(request)
                route == "auth/orderwithprescription" -> orderWithPrescription(request)
                else -> Reply(404, error("No such endpoint"))
            }
        }
        val bytes = gson.toJson(reply.body).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(reply.code, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun error(message: String) = mapOf("status" to "error", "error" to message, "message" to "")
    private fun list(items: List<Product>) = mapOf("status" to "success", "error" to "", "data" to items.map(::tile))
    private fun tile(p: Product) = mapOf(
        "slug" to p.slug, "name" to p.name, "price" to p.price, "image_urls" to p.image_urls, "video_urls" to p.video_urls
    )

    private fun <T> page(items: List<T>, query: Map<String, String>): List<T> {
        val size = query["page_size"]?.toIntOrNull() ?: items.size.coerceAtLeast(1)
        val page = query["page"]?.toIntOrNull() ?: 1
        return items.drop((page - 1) * size).take(size)
    }

    private fun register(request: Request): Reply {
        val names = listOf("username", "phone_number", "password", "firebase_id_token", "firebase_messaging_token")
        val values = names.associateWith { request.part(it) ?: "" }
        names.filter { it != "firebase_messaging_token" && values[it].isNullOrBlank() }.firstOrNull()?.let {
            return Reply(200, error("$it is required"))
        }
        val old = users.firstOrNull { it.phoneNumber == values["phone_number"] }
        val user = User(
            values["username"]!!, values["phone_number"]!!, values["password"]!!, values["firebase_id_token"]!!,
            values["firebase_messaging_token"]!!, old?.webToken ?: UUID.randomUUID().toString()
        )
        users.remove(old)
        users.add(user)
        return Reply(200, mapOf("status" to "success", "error" to "", "message" to user.webToken))
    }

    private fun checkCreds(query: Map<String, String>): Reply {
        val known = users.any {
            it.username == query["username"] && it.phoneNumber == query["phone_number"] && it.password == query["password"]
        }
        return Reply(200, if (known) mapOf("status" to "success", "error" to null, "message" to "valid") else error("Unknown credentials"))
    }

    private fun updateTokens(request: Request): Reply {
        val user = users.firstOrNull { it.firebaseIdToken == request.part("firebase_id_token") }
            ?: return Reply(401, error("Unauthorized"))
        user.firebaseMessagingToken = request.part("firebase_messaging_token") ?: ""
        return Reply(200, mapOf("status" to "success", "error" to null, "message" to "updated"))
    }

    private fun home(user: User): Map<String, Any> = data.products.groupBy { it.section }.let { sections ->
        listOf("home", "medication", "labtest", "service", "cosmetic").associateWith { section ->
            val products = sections[section].orEmpty()
            val count = { p: Product, type: String? -> feedback.count { it.itemId == p.slug && (type == null || it.type == type) } }
            val read = feedback.filter { it.phoneNumber == user.phoneNumber }.map { it.itemId }.toSet()
            mapOf(
                "latest_products" to products.sortedByDescending { it.added }.map(::tile),
                "popular_products" to products.sortedByDescending { count(it, null) }.map(::tile),
                // Products this user has not opened yet, the most liked first.
                "recommended_products" to products.filter { it.slug !in read }.sortedByDescending { count(it, "like") }.map(::tile)
            )
        }
    }

    private fun productDetail(slug: String): Reply {
        val p = data.products.firstOrNull { it.slug == slug } ?: return Reply(200, mapOf("status" to "error", "error" to "No product $slug", "data" to null))
        return Reply(200, mapOf("status" to "success", "error" to "", "data" to mapOf(
            "name" to p.name, "slug" to p.slug, "price" to p.price, "sku" to p.sku,
            "stock_quantity" to p.stock_quantity.toString(), "image_urls" to p.image_urls,
            "video_urls" to p.video_urls, "quill_delta" to p.quill_delta
        )))
    }

    private fun quickSearch(query: Map<String, String>): Reply {
        val q = query["q"].orEmpty()
        val filter = query["filter"].orEmpty()
        val found = data.products.filter {
            q.isNotBlank() && it.name.contains(q, ignoreCase = true) && (filter.isEmpty() || it.section == filter)
        }.take(query["limit"]?.toIntOrNull() ?: 10)
        return Reply(200, mapOf("status" to "success", "data" to found.map(::tile)))
    }

    private fun reverse(query: Map<String, String>): Reply {
        val lat = query["lat"]?.toDoubleOrNull()
        val lon = query["lon"]?.toDoubleOrNull()
        if (lat == null || lon == null || lat !in -90.0..90.0 || lon !in -180.0..180.0) {
            return Reply(400, mapOf("status" to "error", "data" to null))
        }
        val place = data.places.minBy { (it.latitude - lat) * (it.latitude - lat) + (it.longitude - lon) * (it.longitude - lon) }
        return Reply(200, mapOf("status" to "success", "data" to mapOf("city" to place.city, "locality" to place.locality)))
    }

    private fun addFeedback(request: Request): Reply {
        val body = JsonParser.parseString(request.exchange.requestBody.readBytes().decodeToString()) as JsonObject
        val itemId = body.get("item_id")?.asString
        if (data.products.none { it.slug == itemId }) return Reply(404, error("No product $itemId"))
        feedback.add(Feedback(request.user!!.phoneNumber, body.get("feedback_type")?.asString ?: "", itemId!!))
        return Reply(200, mapOf("status" to "success", "error" to null))
    }

    /** Checks every line against stock first; only then lowers the stock and records the sale. */
    private fun sell(user: User, place: String, latitude: String, longitude: String, lines: Map<String, Int>, images: List<ByteArray> = emptyList()): Reply {
        if (lines.isEmpty()) return Reply(400, error("The order has no items"))
        for ((slug, quantity) in lines) {
            val product = data.products.firstOrNull { it.slug == slug } ?: return Reply(404, error("No product $slug"))
            if (quantity < 1 || quantity > product.stock_quantity) {
                return Reply(409, error("Only ${product.stock_quantity} ${product.sku} of ${product.name} in stock"))
            }
        }
        lines.forEach { (slug, quantity) -> data.products.first { it.slug == slug }.stock_quantity -= quantity }
        val sale = Sale("S-${1001 + sales.size}", user.phoneNumber, place, latitude, longitude, lines, images)
        sales.add(sale)
        return Reply(200, mapOf("status" to "success", "error" to "", "message" to "Order received", "sale_id" to sale.id))
    }

    private fun cart(request: Request): Reply {
        val form = request.form
        val count = form["itemslength"]?.toIntOrNull() ?: 0
        val lines = (0 until count).associate { (form["slug$it"] ?: "") to (form["quantity$it"]?.toIntOrNull() ?: 0) }
        return sell(request.user!!, form["placename"] ?: "", form["latitude"] ?: "", form["longitude"] ?: "", lines)
    }

    private fun order(request: Request): Reply {
        val items = JsonParser.parseString(request.part("line_items") ?: "[]").asJsonArray
        val lines = items.associate { it.asJsonObject.get("slug").asString to it.asJsonObject.get("quantity").asInt }
        return sell(request.user!!, request.part("last_known_location") ?: "", "", "", lines)
    }

    private fun orderWithPrescription(request: Request): Reply {
        val images = request.parts.filter { it.first == "images[]" }.map { it.second }
        if (images.isEmpty()) return Reply(400, error("At least one prescription image is required"))
        val sale = Sale(
            "S-${1001 + sales.size}", request.user!!.phoneNumber, request.part("address") ?: "",
            request.part("latitude") ?: "", request.part("longitude") ?: "", emptyMap(), images
        )
        sales.add(sale)
        return Reply(200, mapOf("status" to "success", "error" to "", "message" to "Order received", "sale_id" to sale.id))
    }

    companion object {
        private val shared = DagalaBackend()

        /** The one backend of this process, started if need be, its data reset. */
        @JvmStatic
        fun start(): DagalaBackend = shared.apply { reset(); startServer() }

        private fun parseQuery(text: String): Map<String, String> = text.split('&').filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }

        private fun readParts(exchange: HttpExchange): List<Pair<String, ByteArray>> {
            val boundary = exchange.requestHeaders.getFirst("Content-Type")?.substringAfter("boundary=", "")
            if (boundary.isNullOrEmpty()) return emptyList()
            val parts = mutableListOf<Pair<String, ByteArray>>()
            MultipartReader(exchange.requestBody.source().buffer(), boundary.trim('"')).use { reader ->
                while (true) {
                    val part = reader.nextPart() ?: break
                    val name = part.headers["Content-Disposition"]?.substringAfter("name=\"")?.substringBefore('"') ?: continue
                    parts.add(name to part.body.readByteArray())
                }
            }
            return parts
        }

        @JvmStatic
        fun main(args: Array<String>) {
            val backend = start()
            println("Backend replacement at ${backend.baseUrl}")
        }
    }
}
