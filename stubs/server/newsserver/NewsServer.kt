// Stand-in for the news API server: serves the JSON under newsserver/data/ on localhost for tests and local runs.
package newsserver

import com.squareup.moshi.Moshi
import java.net.InetAddress
import java.util.Collections
import nz.co.obretor.news.data.source.http.interceptor.NotificationApiInterceptor
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

private typealias Json = Map<String, Any?>

/**
 * Routes the paths of NewsApi (summary, section, story, reporter, search) and the notification token POST.
 * Sections, reporter pages and search results are sliced into pages of [pageSize] items; the response's
 * `paginationId` names the next page and is left out on the last one.
 */
class NewsServer(private val pageSize: Int = 10) {

    private val server = MockWebServer()

    private val json = Moshi.Builder().build().adapter(Any::class.java).serializeNulls()

    /** The Firebase tokens posted to mobile/api/notifications/v1/token with an API key, in order. */
    val postedTokens: MutableList<String> = Collections.synchronizedList(mutableListOf())

    /** The base URL, ending in "/", that the app's `apiEndpoint` takes. Valid after [start]. */
    lateinit var url: String
        private set

    init {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = route(request)
        }
    }

    /** Listens on localhost; port 0 picks any free port. Returns the base URL. */
    fun start(port: Int = 0): String {
        server.start(InetAddress.getByName("localhost"), port)
        url = server.url("/").toString()
        return url
    }

    fun shutdown() {
        server.shutdown()
    }

    private fun route(request: RecordedRequest): MockResponse {
        val requestUrl = request.requestUrl ?: return notFound()
        val segments = requestUrl.pathSegments.map { it.trim('/') }
        val page = requestUrl.queryParameter("paginationId")
        if (segments.size < 3 || segments[0] != "mobile" || segments[1] != "api") return notFound()
        val route = segments.drop(2)
        if (request.method == "POST") {
            return if (route == listOf("notifications", "v1", "token")) postToken(request) else notFound()
        }
        if (request.method != "GET") return notFound()
        return when {
            route == listOf("summary", "v5") -> load("summary.json")?.let { ok(json.toJson(it)) } ?: notFound()
            route.size == 3 && route[0] == "section" && route[1] == "v12" -> section(route[2], page)
            route.size == 3 && route[0] == "story" && route[1] == "v11" -> load("stories/${route[2]}.json")?.let { ok(json.toJson(it)) } ?: notFound()
            route.size == 3 && route[0] == "reporter" && route[1] == "v2" -> reporter(route[2], page)
            route == listOf("search", "v1") -> search(requestUrl.queryParameter("q").orEmpty(), page)
            else -> notFound()
        }
    }

    private fun section(id: String, page: String?): MockResponse {
        val file = load("sections/$id.json") ?: return notFound()
        return paged(file.items("contents"), page, file.obj("additional"), null)
    }

    private fun reporter(id: String, page: String?): MockResponse {
        val file = load("reporters/$id.json") ?: return notFound()
        return paged(file.items("contents"), page, file.obj("additional"), file.obj("topper"))
    }

    private fun search(query: String, page: String?): MockResponse {
        val needle = query.trim()
        val results = if (needle.isEmpty()) emptyList() else storyIds().mapNotNull { id ->
            val content = load("stories/$id.json")?.items("content") ?: return@mapNotNull null
            val topper = content.firstOrNull { (it["type"] as String).endsWith("article-topper") }?.obj("content")
            val headline = topper?.get("headline") as String? ?: ""
            val summary = topper?.get("summary") as String? ?: ""
            val text = content
                .filter { it["type"] == "story-text" || it["type"] == "intro-text" }
                .joinToString(" ") { (it["content"] as String).replace(Regex("<[^>]*>"), " ") }
            if (listOf(headline, summary, text).none { it.contains(needle, ignoreCase = true) }) return@mapNotNull null
            mapOf(
                "type" to "search-result-story",
                "id" to "search-$id",
                "content" to mapOf(
                    "storyId" to id,
                    "headline" to headline,
                    "summary" to summary,
                    "metadata" to topper?.get("category"),
                    "updateTime" to topper?.obj("attribution")?.get("updatedTime"),
                    "image" to topper?.obj("featuredContent")?.obj("content")?.get("url")
                )
            )
        }
        val additional = mapOf(
            "search" to mapOf("queryString" to query, "suggestion" to null, "totalResults" to results.size)
        )
        return paged(results, page, additional, null)
    }

    /** Page ids are the page numbers "2", "3", ...; no id is the first page. */
    private fun paged(items: List<Json>, page: String?, additional: Json?, firstItem: Json?): MockResponse {
        val index = if (page == null) 1 else page.toIntOrNull() ?: return notFound()
        val from = (index - 1) * pageSize
        if (index < 1 || (from >= items.size && index > 1)) return notFound()
        val to = minOf(from + pageSize, items.size)
        val contents = listOfNotNull(firstItem.takeIf { index == 1 }) + items.subList(from, to)
        val body = mutableMapOf<String, Any?>("contents" to contents)
        if (to < items.size) body["paginationId"] = (index + 1).toString()
        if (additional != null) body["additional"] = additional
        return ok(json.toJson(body))
    }

    private fun postToken(request: RecordedRequest): MockResponse {
        val apiKey = request.getHeader(NotificationApiInterceptor.NOTIFICATION_API_KEY)
        if (apiKey.isNullOrEmpty()) return error(401, "unauthorized", "Not allowed", "The notifications API key is missing.")
        val token = try {
            (json.fromJson(request.body.readUtf8()) as? Json)?.get("firebaseToken") as? String
        } catch (e: Exception) {
            null
        }
        if (token.isNullOrEmpty()) return error(400, "invalid_request", "Invalid request", "firebaseToken is required.")
        postedTokens.add(token)
        return ok("{}")
    }

    @Suppress("UNCHECKED_CAST")
    private fun storyIds(): List<String> =
        loadValue("stories/index.json") as List<String>? ?: emptyList()

    @Suppress("UNCHECKED_CAST")
    private fun load(path: String): Json? = loadValue(path) as Json?

    /** Reads a data file from the classpath; null when there is none. */
    private fun loadValue(path: String): Any? {
        if (path.split('/').any { it.isEmpty() || it == "." || it == ".." }) return null
        return NewsServer::class.java.getResourceAsStream("/newsserver/data/$path")
            ?.use { json.fromJson(it.readBytes().toString(Charsets.UTF_8)) }
    }

    @Suppress("UNCHECKED_CAST")
    private fun Json.items(key: String): List<Json> = this[key] as List<Json>? ?: emptyList()

    @Suppress("UNCHECKED_CAST")
    private fun Json.obj(key: String): Json? = this[key] as Json?

    private fun ok(body: String) = MockResponse()
        .setResponseCode(200)
        .setHeader("Content-Type", "application/json; charset=utf-8")
        .setHeader("Cache-Control", "max-age=0")
        .setBody(body)

    private fun notFound() = error(404, "not_found", "Not found", "The content you asked for could not be found.")

    private fun error(code: Int, error: String, title: String, message: String) = MockResponse()
        .setResponseCode(code)
        .setHeader("Content-Type", "application/json; charset=utf-8")
        .setHeader("Cache-Control", "max-age=0")
        .setBody(json.toJson(mapOf("error" to error, "title" to title, "message" to message)))
}

/** Runs the server until the process is stopped: `main [port]` prints the base URL. */
fun main(args: Array<String>) {
    val server = NewsServer()
    println(server.start(args.firstOrNull()?.toInt() ?: 0))
    Thread.currentThread().join()
}
