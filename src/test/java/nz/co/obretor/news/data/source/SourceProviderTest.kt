/*
 * Checks SourceProvider's news source directly against a NewsServer, without any screen. A single
 * server in the companion object starts when the class loads, serves both tests and shuts down
 * after them. Each test blocks on the source's Single with a 20-second timeout.
 */
package nz.co.obretor.news.data.source

import android.app.Application
import app.ads.RelativeTimeFormatter
import app.error.ErrorKind
import app.error2.EnumError
import com.google.firebase.FirebaseApp
import newsserver.NewsServer
import nz.co.obretor.news.data.model.SectionInfo
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.concurrent.TimeUnit

/**
 * A plain Application is used here, so the app's own startup is not part of these tests.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SourceProviderTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * FirebaseApp is initialized before SourceProvider is built.
     */
    private val sources = FirebaseApp.initializeApp(app).let {
        SourceProvider(app, RelativeTimeFormatter(app.resources), apiEndpoint = server.url)
    }

    @Test
    fun summaryComesFromTheServer() {
        // blockingGet throws if the timeout passes first, failing the test.
        val sections = sources.newsSource.getSummary().timeout(20, TimeUnit.SECONDS).blockingGet()
            .sections.orEmpty().filterIsInstance<SectionInfo.Section>()
        // Only Section entries count, and their ids must come in the server's order.
        assertEquals(listOf("home", "local", "community"), sections.map { it.id })
    }

    @Test
    fun aStoryTheServerDoesNotHoldIsMappedToMissing() {
        // A failure is caught as a value, so the test can check which error the source mapped it
        // to.
        val error = runCatching {
            sources.newsSource.getStory("no-such-story").timeout(20, TimeUnit.SECONDS).blockingGet()
        }.exceptionOrNull()
        // The missing story must surface as an EnumError of kind MISSING, not as some other
        // failure.
        assertTrue("$error", error is EnumError && error.matches(ErrorKind.MISSING))
    }

    companion object {
        /**
         * Started once for the class and shared by both tests through apiEndpoint.
         */
        val server = NewsServer().apply { start() }

        @AfterClass @JvmStatic
        fun stop() = server.shutdown()
    }
}
