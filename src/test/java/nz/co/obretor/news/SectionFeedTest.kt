/*
 * Robolectric tests that run the app against a local stub server and check section feeds against
 * the stub's section JSON files. Each test starts from the splash screen with startMain and opens
 * a section through the nav graph with openSection. It then polls with awaitUntil until the view
 * model or the RecyclerView reaches the expected state. The top-level helpers at the end of the
 * file are also used by VideoTest, so changing their waits or return values affects both classes.
 */
package nz.co.obretor.news

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import app.list.item.FeedItem
import app.reporter.SectionFragmentArgs
import app.ui.items.BreakingNewsVmi
import app.ui.items.InDepthHomeViewHolder
import app.ui.items.LiveStreamVmi
import app.ui.items.StoryItemVmi
import nz.co.obretor.news.ui.MainActivity
import nz.co.obretor.news.ui.SplashActivity
import nz.co.obretor.news.ui.section.SectionFragment
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = LocalServerApp::class)
class SectionFeedTest {

    /** The story ids of the server's single-story rows among [from, to) of a section file. */
    private fun serverStoryIds(section: String, from: Int, to: Int): List<String> {
        // Reads the stub file by a path relative to the working directory. An end past the array's
        // length is cut to that length, and a start at or beyond it gives an empty list. The range
        // counts raw server entries, not rows: [0, 10) means the first ten entries, and only those
        // whose type is in STORY_ROWS add an id.
        val contents = JSONObject(File("stubs/server/newsserver/data/sections/$section.json").readText())
            .getJSONArray("contents")
        return (from until minOf(to, contents.length())).map { contents.getJSONObject(it) }
            .filter { it.getString("type") in STORY_ROWS }
            .map { it.getJSONObject("content").getString("storyId") }
    }

    /**
     * Only rows of class StoryItemVmi count, so breaking news, live stream and other rows never
     * affect the compared id lists.
     */
    private fun storyIds(items: List<FeedItem>) = items.filterIsInstance<StoryItemVmi>().map { it.content.storyId }

    @Test
    fun sectionRendersTheServersRowsAndLoadsTheNextPageAtTheEnd() {
        val main = startMain()
        val section = openSection(main, "home")
        // The `!!` makes the test fail at once if the view model has no value yet. openSection has
        // already waited for visible rows, so a value is expected.
        val items = section.viewModel.items.value!!

        // Home gets the summary's breaking news and live stream above the server's page one rows.
        assertTrue(items[0] is BreakingNewsVmi)
        assertTrue(items[1] is LiveStreamVmi)
        // Assumes page one holds exactly the story entries among the first ten server entries, in
        // server order.
        assertEquals(serverStoryIds("home", 0, 10), storyIds(items))
        val rendered = texts(section.recyclerView())
        // Passing rendered as the message prints the whole screen text on failure. The check
        // requires the first string's index to be lower than the second's.
        assertTrue(rendered.toString(), rendered.indexOf("Storm warning issued for the coast") < rendered.indexOf("Tallowmere Live"))

        // Scrolling to the end asks for the page the first response named (paginationId 2).
        val firstPage = items.size
        section.recyclerView().scrollToPosition(firstPage - 1)
        // The wait needs both more rows and more story ids, because growth in rows alone could
        // come from non-story rows.
        awaitUntil { section.viewModel.items.value!!.size > firstPage && storyIds(section.viewModel.items.value!!).size > storyIds(items).size }
        // After the second page, the ids must match the story entries among server entries 0 to
        // 19, in order.
        assertEquals(serverStoryIds("home", 0, 20), storyIds(section.viewModel.items.value!!))

        // The in-depth row heads its first story with that story's headline.
        val inDepth = scrollToRow<InDepthHomeViewHolder>(section.recyclerView())
        assertEquals("Live: Night sky festival on the headland", inDepth.itemView.findViewById<TextView>(R.id.indepth_latest_heading)!!.text.toString())
    }

    @Test
    fun dismissedBreakingNewsStaysHiddenWhenTheViewModelIsRebuilt() {
        val main = startMain()
        val section = openSection(main, "home")
        val rv = section.recyclerView()
        // Position 0 holds the breaking news row, as the first test asserts, and clicking its
        // close view dismisses it.
        rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.breaking_close)!!.performClick()
        awaitUntil { section.viewModel.items.value!!.none { it is BreakingNewsVmi } }

        // Popping the section and waiting until no SectionFragment remains forces openSection to
        // build a new fragment. The identity check below proves the view model is new too, so the
        // hidden state must be kept outside it.
        main.findNavController(R.id.nav_host_fragment).popBackStack()
        awaitUntil { main.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments.none { it is SectionFragment } }
        val rebuilt = openSection(main, "home")
        assertTrue(rebuilt.viewModel !== section.viewModel)
        val items = rebuilt.viewModel.items.value!!
        assertFalse(items.any { it is BreakingNewsVmi })
        // With breaking news gone, the live stream row moves up to first place.
        assertTrue(items.first() is LiveStreamVmi)
        assertEquals(serverStoryIds("home", 0, 10), storyIds(items))
    }

    @Test
    fun aSectionTheServerDoesNotHoldOffersTheStore() {
        val main = startMain()
        clearClickDebounce()
        main.findNavController(R.id.nav_host_fragment)
            .navigate(R.id.sectionFragment, SectionFragmentArgs("no-such-section", false, true, null, "none").toBundle())
        tapCheckForUpdatesAndAwaitTheStore(main)
    }

    private companion object {
        /**
         * The server type strings that count as single-story rows in serverStoryIds.
         */
        val STORY_ROWS = setOf("hero-story", "lead-story", "normal-story", "popular-story", "latest-story")
    }
}

/** Splash → MainActivity on the local server, past the intro. */
fun startMain(): MainActivity {
    // Set before the splash is built, so that the app already sees the onboarding as shown when it
    // starts.
    App.provider.contentContainer.summaryRepository.setShownNotificationOnboarding(true)
    val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
    var next: Intent? = null
    // also stores the intent only when it is non-null, so the loop ends as soon as the splash has
    // started its next activity.
    awaitUntil { shadowOf(splash).nextStartedActivity?.also { next = it } != null }
    val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
    awaitUntil { "Local" in texts(main.window.decorView) }
    return main
}

/** Taps the not-found error's "Check for updates" in [activity]; the store page must open. */
fun tapCheckForUpdatesAndAwaitTheStore(activity: Activity) {
    // The lambda searches the view tree again on each call, so each check and the click use the
    // view that is current at that moment.
    val button = { findText(activity.window.decorView, activity.getString(R.string.check_for_updates)) }
    awaitUntil { button()?.isShown == true }
    button()!!.performClick()
    var store: Intent? = null
    awaitUntil { shadowOf(activity).nextStartedActivity?.also { store = it } != null }
    // The started intent's data string must match this store URI exactly.
    assertEquals("market://details?id=nz.co.obretor.news", store!!.dataString)
}

/** Opens a standalone section through the nav graph, as the section links do, and waits for its rows. */
fun openSection(main: MainActivity, sectionId: String): SectionFragment {
    main.findNavController(R.id.nav_host_fragment)
        .navigate(R.id.sectionFragment, SectionFragmentArgs(sectionId, false, true, null, sectionId).toBundle())
    var section: SectionFragment? = null
    // The limit given to awaitUntil is 60_000. The condition needs the last child fragment to be a
    // SectionFragment whose RecyclerView has at least one child. The elvis binds before the
    // comparison, so a missing view counts as 0 and fails the check.
    awaitUntil(60_000) {
        section = main.supportFragmentManager.primaryNavigationFragment?.childFragmentManager?.fragments
            ?.lastOrNull() as? SectionFragment
        section?.view?.findViewById<RecyclerView>(R.id.content_recyclerView)?.childCount ?: 0 > 0
    }
    return section!!
}

/**
 * requireView and `!!` throw when the fragment has no view or the view has no content
 * RecyclerView.
 */
fun SectionFragment.recyclerView(): RecyclerView = requireView().findViewById<RecyclerView>(R.id.content_recyclerView)!!

/** Scrolls the feed, page by page, to the first row held by a [T]. */
inline fun <reified T : RecyclerView.ViewHolder> scrollToRow(recycler: RecyclerView): T {
    // At the last adapter position, the loop first waits for the adapter to grow, for example with
    // a next page, before going further. If the feed never grows, only awaitUntil can end the
    // loop. Idling the main looper lets the scroll bind the holder, and position moves on after
    // each lookup.
    var position = 0
    while (true) {
        if (position == recycler.adapter!!.itemCount - 1) awaitUntil { recycler.adapter!!.itemCount > position + 1 }
        recycler.scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idle()
        (recycler.findViewHolderForAdapterPosition(position++) as? T)?.let { return it }
    }
}
