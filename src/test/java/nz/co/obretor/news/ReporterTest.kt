/*
 * Tests the reporter screen reached from home through the navigation graph: the profile texts, the
 * first page of stories, the next page after scrolling, and the email action. openReporter
 * navigates with the reporter id, the origin and the title. It then polls until the top fragment
 * is a ReporterFragment with a view. Two tests use a 400 by 3000 dp screen so the list lays out
 * enough rows at once.
 */
package nz.co.obretor.news

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.home.HomeFragmentDirections
import nz.co.obretor.news.ui.MainActivity
import nz.co.obretor.news.ui.section.ReporterFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = LocalServerApp::class)
class ReporterTest {

    private fun MainActivity.openReporter(id: String, title: String): ReporterFragment {
        nav.navigate(HomeFragmentDirections.toReporterFragment(id, "home", title))
        awaitUntil { (current() as? ReporterFragment)?.view != null }
        return current() as ReporterFragment
    }

    @Test
    @Config(qualifiers = "w400dp-h3000dp")
    fun reporterShowsDetailsAndStories() {
        val main = openMain().get()
        val reporter = main.openReporter("ilse-quarrington", "Ilse Quarrington")
        awaitUntil { "Local Affairs Reporter" in texts(reporter.requireView()) }
        val shown = texts(reporter.requireView())
        assertTrue(shown.toString(), "Ilse Quarrington" in shown)
        assertTrue(shown.toString(), "Ilse covers the council, roads and the harbour for the Tallowmere newsroom." in shown)
        val list = reporter.requireView().requireViewById<RecyclerView>(R.id.content_recyclerView)
        // childCount counts only the rows laid out, which on this tall screen reaches 7.
        awaitUntil { list.childCount == 7 }
        // drop(1) leaves out the first item, so the story titles are looked for among the rest.
        val stories = reporter.viewModel.items.value!!.drop(1).joinToString()
        listOf("Council approves harbour walkway", "Library extends its evening hours", "Water main upgrade for the east side")
            .forEach { assertTrue(stories, it in stories) }
    }

    @Test
    fun secondPageComesAfterScrollingToTheEnd() {
        val main = openMain().get()
        val reporter = main.openReporter("hana-whitcombe", "Hana Whitcombe")
        val list = reporter.requireView().requireViewById<RecyclerView>(R.id.content_recyclerView)
        awaitUntil { (list.adapter?.itemCount ?: 0) > 10 }
        // More than 10 items means the first page has loaded, and this title must not be in it.
        assertFalse(reporter.viewModel.items.value.toString().contains("Town choir celebrates 50 years"))

        awaitUntil {
            // Scrolling inside the poll moves to the current last item again each time the adapter
            // grows, until the page holding the title has loaded.
            list.scrollToPosition(list.adapter!!.itemCount - 1)
            reporter.viewModel.items.value.toString().contains("Town choir celebrates 50 years")
        }
    }

    @Test
    @Config(qualifiers = "w400dp-h3000dp")
    fun emailActionStartsAMailIntent() {
        val main = openMain().get()
        val reporter = main.openReporter("ilse-quarrington", "Ilse Quarrington")
        awaitUntil { reporter.view?.findViewById<View>(R.id.author_details_email)?.visibility == View.VISIBLE }
        reporter.requireView().requireViewById<View>(R.id.author_details_email).performClick()
        // peekNextStartedActivity leaves the intent in place; nextStartedActivity then takes it.
        awaitUntil { shadowOf(main).peekNextStartedActivity() != null }
        val mail = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:ilse.quarrington@news.example", mail.data.toString())
    }
}
