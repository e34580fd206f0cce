package nz.co.obretor.news

import android.Manifest
import android.os.Looper
import app.ads.AppContainer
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
        super.onCreate()
    }

    override fun createProvider(): AppContainer = LocalContainer().apply { start() }

    private inner class LocalContainer : DependencyContainer() {
        override val sourceProvider: SourceProvider by lazy {
            SourceProvider(context, relativeTimeFormatter, apiEndpoint = server.url)
        }
    }

    companion object {
        val server: NewsServer by lazy { NewsServer().apply { start() } }
    }
}

/** Runs the main looper until [done] holds, failing after [timeoutMs]. */
fun awaitUntil(timeoutMs: Long = 20_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
        Thread.sleep(20)
    }
}
