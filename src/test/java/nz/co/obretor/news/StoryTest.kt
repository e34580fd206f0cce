/*
 * Drives MainActivity against the local news server to check the story screen end to end: headline
 * and text order, sharing, outside and in-app links, swiping through a story group, social video
 * playback and the error state. Each test first calls openMain, which marks the first-start
 * prompts as seen before launching, and then reaches a story through the nav graph with openStory
 * or a direct navigate. Screens load asynchronously, so every check first waits with awaitUntil on
 * a text or view, and only then asserts.
 */
package nz.co.obretor.news

import android.content.Intent
import android.net.Uri
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.home.HomeFragmentDirections
import app.ui.items.SocialVideoViewHolder
import com.brightcove.player.edge.Catalog
import com.brightcove.player.model.Video
import nz.co.obretor.news.ui.MainActivity
import nz.co.obretor.news.ui.story.StoryFragment
import nz.co.obretor.news.ui.story.StoryGroupFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/** MainActivity on the home screen of the local server, with the first-start prompts already seen. */
fun openMain(): ActivityController<MainActivity> {
    // These flags are set before the activity is built, so the launch goes straight to the home
    // screen without the first-start prompts.
    App.provider.contentContainer.summaryRepository.run {
        setShownNotificationOnboarding(true)
        setPromptedForNotifications(true)
    }
    // Each test starts the clock again, so the debounce stamps of an earlier test are dropped.
    clearClickDebounce()
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    // "Local" only shows once the home screen has drawn the server's sections, so callers get a
    // loaded home screen.
    awaitUntil { "Local" in texts(controller.get().window.decorView) }
    return controller
}

/**
 * Every navigation in these tests goes through this controller of the nav host.
 */
val MainActivity.nav: NavController get() = findNavController(R.id.nav_host_fragment)

/** The fragment the nav host shows now. */
fun MainActivity.current(): Fragment? =
    supportFragmentManager.findFragmentById(R.id.nav_host_fragment)?.childFragmentManager?.primaryNavigationFragment

/** Opens [id] from the home screen the way a home row does; returns the shown story screen. */
fun MainActivity.openStory(id: String): StoryFragment {
    nav.navigate(HomeFragmentDirections.toStoryFragment(id, false, true, "home"))
    // The cast below only holds once the nav host's primary fragment is a StoryFragment, and
    // waiting for its view also lets callers use requireView().
    awaitUntil { (current() as? StoryFragment)?.view != null }
    return current() as StoryFragment
}

/** The text views in [view] whose text contains [text]. */
fun findText(view: View, text: String): TextView? = when (view) {
    is TextView -> view.takeIf { it.text?.contains(text) == true }
    is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), text) }
    else -> null
}

/**
 * Clicks the link over [text] in the first TextView containing it. The span range starts at the
 * text's first occurrence, so "council's website" at index 50 covers 50 to 67. single() fails the
 * test when that range has no ClickableSpan or more than one, and the cast fails on plain,
 * unstyled text.
 */
fun View.clickLink(text: String) {
    val view = findText(this, text)!!
    val spanned = view.text as Spanned
    val start = spanned.indexOf(text)
    spanned.getSpans(start, start + text.length, ClickableSpan::class.java).single().onClick(view)
}

/**
 * The tall screen lets rows far down a story lay out, so their texts are in the view tree for
 * texts() and findText.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = LocalServerApp::class, qualifiers = "w400dp-h3000dp")
class StoryTest {

    private val headline = "Council approves harbour walkway"

    @Test
    fun storyShowsHeadlineAndTextRowsInOrder() {
        val main = openMain().get()
        val story = main.openStory("harbour-walkway-approved")
        // Waiting for the last expected paragraph means the earlier rows are laid out before the
        // order is read.
        awaitUntil { texts(story.requireView()).any { "The full plan is on" in it } }
        val shown = texts(story.requireView())
        // Each part maps to the index of the first shown text containing it, or -1 when missing.
        // For example, [0, 2, 3, 4, 6] passes, while [0, 3, 2, 4, 6] or any -1 fails.
        val order = listOf(
            headline,
            "The 2.4 km path will link the ferry terminal",
            "Councillors voted 9 to 2",
            "What the plan includes",
            "The full plan is on the council's website."
        ).map { part -> shown.indexOfFirst { part in it } }
        assertTrue("$order in $shown", order.all { it >= 0 } && order == order.sorted())
        // Paragraph markup from the story body must be rendered, not shown as raw tags.
        assertTrue(shown.none { "<p>" in it })
    }

    @Test
    fun shareSendsTheStoryUrl() {
        val main = openMain().get()
        val story = main.openStory("harbour-walkway-approved")
        // The share button is pressed only after the story has loaded.
        awaitUntil { headline in texts(story.requireView()) }
        story.requireView().requireViewById<View>(R.id.toolbar_rightButton).performClick()
        // peek leaves the intent queued, and nextStartedActivity below then takes it.
        awaitUntil { shadowOf(main).peekNextStartedActivity() != null }
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the real share intent, and its text must carry the story's public URL.
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("https://www.news.example/story/harbour-walkway-approved"))
    }

    @Test
    fun anOutsideLinkInTheTextGoesToTheBrowser() {
        val main = openMain().get()
        val story = main.openStory("harbour-walkway-approved")
        awaitUntil { findText(story.requireView(), "council's website") != null }
        story.requireView().clickLink("council's website")
        awaitUntil { shadowOf(main).peekNextStartedActivity() != null }
        val browser = shadowOf(main).nextStartedActivity
        // The browser intent is matched through its selector's browser category, not through its
        // own categories.
        assertTrue(browser.selector!!.hasCategory(Intent.CATEGORY_APP_BROWSER))
        assertEquals("https://www.example.org/tallowmere-council/harbour-plan?externallink=true", browser.data.toString())
    }

    @Test
    fun anInAppLinkInTheTextOpensThatStory() {
        val main = openMain().get()
        val story = main.openStory("harbour-walkway-approved")
        awaitUntil { findText(story.requireView(), "Old Mill bridge repairs") != null }
        story.requireView().clickLink("Old Mill bridge repairs")
        // The old story stays primary until replaced, so the wait also requires a different
        // instance (!==).
        awaitUntil { (main.current() as? StoryFragment)?.takeIf { it !== story }?.view != null }
        val linked = main.current() as StoryFragment
        // trim('/') lets the id match whether or not the fragment keeps slashes around it.
        assertEquals("bridge-repairs-begin", linked.getStoryId().trim('/'))
        awaitUntil { "Repairs begin on the Old Mill bridge" in texts(linked.requireView()) }
        // No activity was started, so the link was handled inside the app.
        assertTrue(shadowOf(main).peekNextStartedActivity() == null)
    }

    @Test
    fun swipingInTheGroupMovesToTheNextStory() {
        val main = openMain().get()
        main.nav.navigate(HomeFragmentDirections.toStoryGroupFragment("harbour-walkway-approved", false, "home", "home", "Home"))
        // The pager's adapter is set only after the group has loaded, so this waits for that
        // before reading the item count.
        awaitUntil { (main.current() as? StoryGroupFragment)?.view?.findViewById<ViewPager2>(R.id.story_group_content_pager)?.adapter != null }
        val group = main.current() as StoryGroupFragment
        val pager = group.requireView().requireViewById<ViewPager2>(R.id.story_group_content_pager)
        assertEquals("harbour-walkway-approved", group.viewModel.currentStoryId)
        // The group the server returns for this story holds four stories.
        assertEquals(4, pager.adapter!!.itemCount)

        // Moving the pager to the second page must update the view model's current story and bind
        // that story's text.
        pager.currentItem = 1
        awaitUntil { group.viewModel.currentStoryId == "storm-warning-issued" }
        awaitUntil { "Storm warning issued for the coast" in texts(pager) }
    }

    @Test
    fun aSocialVideoInAStoryPlaysInItsCarousel() {
        // The stub Catalog's registry is static across tests, so it is emptied and then given the
        // one video this story's player will look up.
        Catalog.clearVideosForTest()
        Catalog.putVideoForTest("1000000001", Video("5000000008", "Regatta finish line", Uri.parse("https://www.news.example/v/5000000008.mp4")))
        val main = openMain().get()
        val story = main.openStory("rowing-club-regatta")
        awaitUntil { story.view?.findViewById<View>(R.id.socialVideoItem_image) != null }
        val item = story.requireView().requireViewById<View>(R.id.socialVideoItem_image)
        var list = item.parent
        // Walks up from the item to the RecyclerView that holds it, so its view holder can be
        // read.
        while (list !is RecyclerView) list = list.parent
        val holder = list.findContainingViewHolder(item) as SocialVideoViewHolder

        // Clearing the stamps right before the tap keeps it from counting as a repeat of an
        // earlier click.
        clearClickDebounce()
        holder.view!!.performClick()
        // Playback starts asynchronously after the click, so this waits on the player's state
        // before checking which video it loaded.
        awaitUntil { holder.player?.videoView?.isPlaying == true }
        assertEquals("5000000008", holder.player!!.videoView!!.currentVideo!!.id)
    }

    @Test
    fun aStoryTheServerDoesNotHoldShowsTheErrorState() {
        val main = openMain().get()
        val story = main.openStory("no-such-story")
        // The error view is taken at once; only its visibility needs waiting for.
        val error = story.requireView().requireViewById<View>(R.id.lce_error)
        awaitUntil { error.visibility == View.VISIBLE }
        assertTrue(texts(error).isNotEmpty())
    }
}
