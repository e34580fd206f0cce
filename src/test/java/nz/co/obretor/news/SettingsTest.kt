/*
 * Tests the settings screen's topic checkboxes against Firebase topic subscriptions, and the
 * licence screen's HTML by day and by night. startHome skips the onboarding prompts and waits for
 * home's sections. open navigates and polls for the nav host's new top fragment. Helpers find list
 * rows by their texts and tap them, allowing a second of looper time afterwards. Subscriptions are
 * cleared before each test, so the Local checkbox starts unchecked.
 */
package nz.co.obretor.news

import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import app.home.HomeFragmentDirections
import com.google.firebase.messaging.FirebaseMessaging
import nz.co.obretor.news.ui.MainActivity
import nz.co.obretor.news.ui.license.LicenseInfoFragment
import nz.co.obretor.news.ui.settings.SettingsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = LocalServerApp::class)
class SettingsTest {

    private val messaging get() = FirebaseMessaging.getInstance()

    @Before
    fun clearTopics() {
        clearClickDebounce()
        messaging.subscribedTopics.forEach { messaging.unsubscribeFromTopic(it) }
    }

    private fun startHome(): MainActivity {
        App.provider.contentContainer.summaryRepository.setShownNotificationOnboarding(true)
        App.provider.contentContainer.summaryRepository.setPromptedForNotifications(true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        awaitUntil { "Local" in texts(main.window.decorView) }
        return main
    }

    /**
     * inline with a reified F lets the lambda test the fragment's type with as?.
     */
    private inline fun <reified F : Fragment> open(main: MainActivity, directions: androidx.navigation.NavDirections): F {
        val fragments = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager
        val before = fragments.fragments.lastOrNull()
        main.findNavController(R.id.nav_host_fragment).navigate(directions)
        var shown: F? = null
        awaitUntil {
            // The identity check against the fragment that was on top before skips the screen
            // navigated from. as? gives null for any other type, so the poll waits for the right
            // one.
            shown = fragments.fragments.lastOrNull()?.takeIf { it !== before } as? F
            shown?.view != null
        }
        return shown!!
    }

    /** The settings list's row whose texts hold [title]. */
    private fun row(settings: SettingsFragment, title: String): View {
        val list = settings.requireView().requireViewById<RecyclerView>(R.id.content_recyclerView)
        var found: View? = null
        awaitUntil {
            found = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { title in texts(it) }
            found != null
        }
        // The first child of the matched row is the view that takes the click.
        return (found as android.view.ViewGroup).getChildAt(0)
    }

    private fun tap(view: View) {
        view.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
    }

    /**
     * Casts the top fragment to SettingsFragment, so it may only be called while settings is on
     * top.
     */
    private fun current(main: MainActivity) =
        main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.fragments.last() as SettingsFragment

    /**
     * Each call opens a fresh settings screen, expands the Sections row, and returns the Local
     * row's checkbox.
     */
    private fun localRow(main: MainActivity): CheckBox {
        val settings = open<SettingsFragment>(main, HomeFragmentDirections.toSettingsFragment())
        tap(row(settings, "Sections"))
        return row(settings, "Local").requireViewById(R.id.settings_checkbox)
    }

    @Test
    fun switchingATopicSubscribesAndSurvivesRebuildingTheScreen() {
        val main = startHome()
        var local = localRow(main)
        assertFalse(local.isChecked)

        tap(row(current(main), "Local"))
        awaitUntil { "local" in messaging.subscribedTopics }
        assertTrue(row(current(main), "Local").requireViewById<CheckBox>(R.id.settings_checkbox).isChecked)

        // Going back and opening settings again binds the rows anew, so the checked state is not
        // carried over from the tapped view.
        main.onBackPressedDispatcher.onBackPressed()
        local = localRow(main)
        assertTrue(local.isChecked)
        assertTrue("local" in messaging.subscribedTopics)

        tap(row(current(main), "Local"))
        // A second tap on the same row removes the subscription.
        awaitUntil { "local" !in messaging.subscribedTopics }
        main.onBackPressedDispatcher.onBackPressed()
        assertFalse(localRow(main).isChecked)
        assertFalse("local" in messaging.subscribedTopics)
    }

    private fun licenceHtml(): String {
        val main = startHome()
        val licence = open<LicenseInfoFragment>(main, HomeFragmentDirections.toLicenseInfoFragment())
        val webView = licence.requireView().requireViewById<WebView>(R.id.licenseInfo_webView)
        // The HTML is read from what the WebView shadow last received through loadDataWithBaseURL.
        // The asset base URL lets relative references in it load from the app's assets.
        awaitUntil { shadowOf(webView).lastLoadDataWithBaseURL != null }
        val loaded = shadowOf(webView).lastLoadDataWithBaseURL
        assertEquals("file:///android_asset/", loaded.baseUrl)
        return loaded.data
    }

    @Test
    fun licenceLoadsTheLightAssetByDay() {
        val html = licenceHtml()
        assertTrue(html.contains("Open-source licences"))
        assertTrue(html.contains("<body>"))
    }

    @Test
    @Config(qualifiers = "night")
    fun licenceLoadsTheDarkAssetByNight() {
        val html = licenceHtml()
        assertTrue(html.contains("Open-source licences"))
        // The night qualifier makes the dark asset load, marked by the dark class on body.
        assertTrue(html.contains("<body class=\"dark\">"))
    }
}
