package nz.co.obretor.news

import app.error.ErrorKind
import app.error2.EnumError
import nz.co.obretor.news.data.model.SectionInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = LocalServerApp::class)
class AppStartTest {

    private val content get() = App.provider.contentContainer

    @Test
    fun summaryFromTheServerReachesTheSummaryRepository() {
        val sections = content.summaryRepository
            .observeSectionsAndShortcuts(fromCacheOnly = false, fromNetwork = true)
            .timeout(20, TimeUnit.SECONDS)
            .blockingFirst().first
            .filterIsInstance<SectionInfo.Section>()

        assertEquals(listOf("home", "local", "community"), sections.map { it.id })
        assertTrue(sections.first().isHome == true)
    }

    @Test
    fun aStoryTheServerDoesNotHoldIsMappedToMissing() {
        val error = runCatching {
            content.newsRepository.fetchStory("no-such-story").timeout(20, TimeUnit.SECONDS).blockingGet()
        }.exceptionOrNull()

        assertTrue(error is EnumError && error.matches(ErrorKind.MISSING))
    }
}
