/*
 * Robolectric tests of how links reach the app, either through SplashActivity or from the home
 * view model. A link can reach the splash as an extra or as intent data. throughSplash runs the
 * splash, captures the activity it starts and launches that activity. Tests then wait for the
 * navigation controller's current destination and read its arguments through the generated Args
 * classes. Before each test, onboarded marks both onboarding prompts as done.
 */
package nz.co.obretor.news

import android.content.Intent
import android.net.Uri
import androidx.navigation.findNavController
import app.reporter.SectionFragmentArgs
import app.story.nav.StoryFragmentArgs
import nz.co.obretor.news.ui.MainActivity
import nz.co.obretor.news.ui.SplashActivity
import nz.co.obretor.news.ui.home.HomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Rules from remote_config_defaults.xml: /story/(id) is an article, /section/(id) a section. */
@RunWith(RobolectricTestRunner::class)
@Config(application = LocalServerApp::class)
class DeepLinkTest {

    @Before
    fun onboarded() {
        // Both flags are set before any activity is built in a test.
        App.provider.contentContainer.summaryRepository.setShownNotificationOnboarding(true)
        App.provider.contentContainer.summaryRepository.setPromptedForNotifications(true)
    }

    /** Splash with [intent] → the activity it starts, opened; returns MainActivity and its start intent. */
    private fun throughSplash(intent: Intent): Pair<MainActivity, Intent> {
        val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        var next: Intent? = null
        // Waits until the splash starts an activity, keeping that intent in next.
        awaitUntil { shadowOf(splash).nextStartedActivity?.also { next = it } != null }
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        // MainActivity is built from the captured intent, so it sees exactly the data and extras
        // the splash passed on.
        return Robolectric.buildActivity(MainActivity::class.java, next).setup().get() to next!!
    }

    private fun currentEntry(main: MainActivity) =
        main.findNavController(R.id.nav_host_fragment).currentBackStackEntry!!

    @Test
    fun storyLinkOpensTheStoryWithTheRulesId() {
        // Here the link travels as the link extra of an ACTION_MAIN intent, not as intent data.
        val intent = Intent(Intent.ACTION_MAIN).putExtra("link", "https://news.example/story/bakery-wins-award")
        val (main, _) = throughSplash(intent.setClass(App.provider.context, SplashActivity::class.java))
        awaitUntil { currentEntry(main).destination.id == R.id.storyFragment }
        // The expected id ends with a slash, matching what the rule extracts from the path.
        assertEquals("bakery-wins-award/", StoryFragmentArgs.fromBundle(currentEntry(main).arguments!!).storyId)
    }

    @Test
    fun sectionLinkOpensTheSectionWithTheRulesId() {
        // Here the link is the intent's data, as a VIEW intent carries it.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://news.example/section/local"))
            .setClass(App.provider.context, SplashActivity::class.java)
        val (main, _) = throughSplash(intent)
        awaitUntil { currentEntry(main).destination.id == R.id.sectionFragment }
        assertEquals("local/", SectionFragmentArgs.fromBundle(currentEntry(main).arguments!!).sectionId)
    }

    @Test
    fun linkThatNoRuleMatchesLandsOnHome() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://news.example/weather"))
            .setClass(App.provider.context, SplashActivity::class.java)
        val (main, next) = throughSplash(intent)
        // A link that no rule matches is not passed on to MainActivity as data.
        assertNull(next.data)
        // Waiting for a section title makes sure home has loaded before its destination is
        // checked.
        awaitUntil { "Local" in texts(main.window.decorView) }
        assertEquals(R.id.homeFragment, currentEntry(main).destination.id)
    }

    @Test
    fun linkToAStoryTheServerDoesNotHoldOffersTheStoreOnTheSplash() {
        // Clears the click debounce so that an earlier click cannot swallow the tap in the helper.
        clearClickDebounce()
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://news.example/story/no-such-story"))
            .setClass(App.provider.context, SplashActivity::class.java)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        // For a story the server does not hold, the user stays on the splash, where tapping
        // check-for-updates should open the store.
        tapCheckForUpdatesAndAwaitTheStore(splash)
    }

    @Test
    fun linkOnAnotherHostOpensInTheBrowser() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        awaitUntil { "Local" in texts(main.window.decorView) }
        // HomeFragment is found among the children of the primary navigation fragment, the nav
        // host.
        val home = main.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments
            .filterIsInstance<HomeFragment>().single()
        // Calls the view model directly, with no tap involved.
        home.viewModel.openSectionLink("https://elsewhere.example/story/bakery-wins-award")
        var browser: Intent? = null
        awaitUntil { shadowOf(main).nextStartedActivity?.also { browser = it } != null }
        // The browser intent carries a selector with CATEGORY_APP_BROWSER, so it resolves to a
        // browser app.
        assertEquals(Intent.CATEGORY_APP_BROWSER, browser!!.selector!!.categories!!.single())
        assertEquals("https://elsewhere.example/story/bakery-wins-award", browser!!.dataString)
        // Navigation stays on home while the link opens outside the app.
        assertEquals(R.id.homeFragment, currentEntry(main).destination.id)
    }
}
