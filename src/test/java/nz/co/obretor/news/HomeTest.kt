/*
 * Tests the home screen's bottom navigation and its error state, and defines DownServerApp, whose
 * source provider points at a local port where nothing listens. The first test uses the local
 * server and checks that choosing a section shows the bottom-navigation pager instead of the home
 * content pager. The second starts with no server and waits for the error view. It then starts a
 * NewsServer on that same port and taps retry. Both tests set the two onboarding flags before
 * building MainActivity, as the other tests that expect home do.
 */
package nz.co.obretor.news

import android.Manifest
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import app.ads.AppContainer
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.net.ServerSocket
import newsserver.NewsServer
import nz.co.obretor.news.data.source.SourceProvider
import nz.co.obretor.news.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    @Test
    @Config(application = LocalServerApp::class)
    fun bottomNavigationSelectsAnotherSection() {
        App.provider.contentContainer.summaryRepository.setShownNotificationOnboarding(true)
        App.provider.contentContainer.summaryRepository.setPromptedForNotifications(true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val bottomNavigation = main.findViewById<BottomNavigationView>(R.id.shortcuts_bottom_navigation)!!
        // Section titles arrive from the server, so the section item's title is polled for before
        // any assertion is made.
        awaitUntil { bottomNavigation.menu.findItem(R.id.bottom_navigation_section_one)?.title == "Local" }
        assertEquals("Home", bottomNavigation.menu.findItem(R.id.bottom_navigation_home).title)

        bottomNavigation.findViewById<View>(R.id.bottom_navigation_section_one)!!.performClick()
        assertEquals(R.id.bottom_navigation_section_one, bottomNavigation.selectedItemId)
        // The selected id changes at once on click, while the repository's section subject and the
        // pager follow asynchronously.
        awaitUntil { App.provider.contentContainer.summaryRepository.getSectionIdSubject().value == "local" }
        awaitUntil {
            main.findViewById<ViewPager2?>(R.id.home_bottom_nav_pager)?.let { it.isShown && it.currentItem == 1 } == true
        }
        assertFalse(main.findViewById<View>(R.id.home_content_pager)!!.isShown)
    }

    @Test
    @Config(application = DownServerApp::class)
    fun withTheServerDownHomeShowsTheErrorAndRetryShowsTheSections() {
        App.provider.contentContainer.summaryRepository.setShownNotificationOnboarding(true)
        App.provider.contentContainer.summaryRepository.setPromptedForNotifications(true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val retry = main.getString(R.string.try_again)
        awaitUntil { retry in texts(main.window.decorView) }
        assertTrue(main.getString(R.string.error_unknown_title) in texts(main.window.decorView))

        val server = NewsServer().apply { start(DownServerApp.port) }
        try {
            // DownServerApp, unlike LocalServerApp, does not clear the click debounce in onCreate,
            // so it is cleared here before the retry click.
            clearClickDebounce()
            main.findViewById<View>(R.id.home_lce)!!.findViewById<View>(R.id.error_primary)!!.performClick()
            awaitUntil { "Local" in texts(main.window.decorView) }
            assertTrue("Community" in texts(main.window.decorView))
            assertFalse(retry in texts(main.window.decorView))
        } finally {
            server.shutdown()
        }
    }
}

/** The app pointed at a local port where no server listens until the test starts one. */
class DownServerApp : App() {

    override fun onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET)
        super.onCreate()
    }

    override fun createProvider(): AppContainer = Container().apply { start() }

    private inner class Container : DependencyContainer() {
        override val sourceProvider: SourceProvider by lazy {
            SourceProvider(context, relativeTimeFormatter, apiEndpoint = "http://localhost:$port/")
        }
    }

    companion object {
        /**
         * ServerSocket(0) takes a free port from the system and use closes it at once, so the
         * number is free with nothing listening. lazy keeps it fixed: if the system gives 50123,
         * the app's endpoint uses 50123 and its requests fail until the test starts a server on
         * 50123.
         */
        val port: Int by lazy { ServerSocket(0).use { it.localPort } }
    }
}
