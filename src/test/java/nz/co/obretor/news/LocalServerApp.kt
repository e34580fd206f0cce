package nz.co.obretor.news

import android.Manifest
import android.os.Looper
import app.ads.AppContainer
import app.ads.DeepLinkRouter
import debounce.Debounce
import newsserver.NewsServer
import nz.co.obretor.news.data.source.SourceProvider
import org.robolectric.Shadows.shadowOf

/**
 * The app pointed at the local news server from stubs/server through the container's
 * sourceProvider setting; everything else is App's own.
 */
class LocalServerApp : App() {

    override fun onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET)
        // Cleared before super.onCreate so no click time from an earlier test is in place while
        // the app starts.
        clearClickDebounce()
        super.onCreate()
    }

    override fun createProvider(): AppContainer = LocalContainer().apply { start() }

    private inner class LocalContainer : DependencyContainer() {
        override val sourceProvider: SourceProvider by lazy {
            // First use starts the server; the companion keeps one server for every test in the
            // JVM.
            SourceProvider(context, relativeTimeFormatter, apiEndpoint = server.url)
        }

        /** Links to the made-up site of the local content (news.example) count as the app's own. */
        override val deepLinkRouter: DeepLinkRouter by lazy {
            DeepLinkRouter(sourceProvider.firebaseConfigSource, contentContainer.summaryRepository,
                contentContainer.newsRepository, additionalAcceptedHosts = listOf("news.example"))
        }
    }

    companion object {
        val server: NewsServer by lazy { NewsServer().apply { start() } }
    }
}

/** Runs the main looper until [done] holds, failing after [timeoutMs]. */
fun awaitUntil(timeoutMs: Long = 20_000, done: () -> Boolean) {
    // Wall-clock time, not Robolectric's paused clock, bounds the wait.
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        // done is checked before the deadline, so a condition that already holds never times out.
        check(System.currentTimeMillis() < end) { "timed out" }
        // Each pass moves the main looper 50ms on so delayed posts run; the sleep gives background
        // threads real time.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
        Thread.sleep(20)
    }
}

/**
 * Click debouncing keeps, in a static map, the last click time of earlier tests, taken on the
 * clock that each Robolectric test restarts: cleared so a test's first click counts.
 */
fun clearClickDebounce() {
    (Debounce::class.java.getDeclaredField("lastClicks").apply { isAccessible = true }.get(Debounce) as HashMap<*, *>).clear()
}
