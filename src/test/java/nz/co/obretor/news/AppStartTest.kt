/*
 * Robolectric tests of start-up under LocalServerApp. One test reads the section list from the
 * summary repository. The other follows the hop from SplashActivity to MainActivity and checks
 * that those sections show on screen. The texts helper walks a view tree and gathers the visible
 * text, so the assertions can look for section titles.
 */
package nz.co.obretor.news

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import nz.co.obretor.news.data.model.SectionInfo
import nz.co.obretor.news.ui.MainActivity
import nz.co.obretor.news.ui.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = LocalServerApp::class)
class AppStartTest {

    @Test
    fun summaryComesThroughTheContentContainer() {
        var sections: List<SectionInfo.Section>? = null
        // Only SectionInfo.Section entries are kept, so other kinds of summary entries do not
        // change the id list.
        App.provider.contentContainer.summaryRepository.observeSummary()
            .subscribe { sections = it.sections.filterIsInstance<SectionInfo.Section>() }
        awaitUntil { sections != null }
        assertEquals(listOf("home", "local", "community"), sections!!.map { it.id })
    }

    @Test
    fun splashLeadsToHomeWithTheServersSections() {
        App.provider.contentContainer.summaryRepository.setShownNotificationOnboarding(true)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var next: Intent? = null
        // Robolectric does not launch started activities, so the intent the splash starts is
        // captured here and built by hand on the next line.
        awaitUntil { shadowOf(splash).nextStartedActivity?.also { next = it } != null }
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        awaitUntil { "Local" in texts(main.window.decorView) }
        // The message lists every text found, to show what was on screen when Community is
        // missing.
        assertTrue(texts(main.window.decorView).toString(), "Community" in texts(main.window.decorView))
    }
}

/**
 * A view that is not VISIBLE yields nothing, and neither do its children. Blank TextView texts are
 * dropped, and groups are searched depth-first in child order.
 */
fun texts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}
