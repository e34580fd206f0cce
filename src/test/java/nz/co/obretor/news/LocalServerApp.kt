package nz.co.obretor.news

import app.ads.AppContainer
import newsserver.NewsServer
import nz.co.obretor.news.data.source.SourceProvider

/**
 * The app as it starts, with its sources pointed at the local news server (stubs/server).
 */
class LocalServerApp : App() {

    override fun createProvider(): AppContainer = object : DependencyContainer() {
        override val sourceProvider: SourceProvider by lazy {
            SourceProvider(context, relativeTimeFormatter, apiEndpoint = server.url)
        }
    }.apply { start() }

    companion object {
        /** One server for the test run, started before the first app is created. */
        val server: NewsServer by lazy { NewsServer().apply { start() } }
    }
}
