package nz.co.obretor.news

import android.content.Intent
import android.widget.Button
import androidx.fragment.app.DialogFragment
import androidx.navigation.findNavController
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import nz.co.obretor.news.ui.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.threeten.bp.ZonedDateTime

/** The build is version 508: remote config versions above it force or recommend an update. */
@RunWith(RobolectricTestRunner::class)
@Config(application = LocalServerApp::class)
class UpdateTest {

    /**
     * A getter, so every use reads the current App.provider.
     */
    private val repository get() = App.provider.contentContainer.summaryRepository
    /**
     * Kept between calls so openHome can tear down the previous activity before starting the next.
     */
    private var controller: ActivityController<MainActivity>? = null

    @Before
    fun onboarded() {
        repository.setShownNotificationOnboarding(true)
        repository.setPromptedForNotifications(true)
        clearClickDebounce()
    }

    /** The stand-in is one static instance: later tests get the defaults again. */
    @After
    fun defaultVersions() {
        FirebaseRemoteConfig.getInstance().setValuesForTest(emptyMap())
    }

    private fun openHome(minVersion: Int, recommendedVersion: Int): MainActivity {
        // The values must be in place before the activity is built, since the launch reads them.
        FirebaseRemoteConfig.getInstance().setValuesForTest(
            mapOf("min_version" to minVersion, "recommended_version" to recommendedVersion)
        )
        // Only the newest activity stays alive; on the first call the controller is null and
        // nothing is torn down.
        controller?.pause()?.stop()?.destroy()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller!!.get()
        // A forced update never reaches the home screen, so either outcome ends the wait.
        awaitUntil { "Local" in texts(main.window.decorView) || destinationOf(main) == R.id.forceUpdateFragment }
        // Lets the remote config reads and the prompts that follow them come through.
        val end = System.currentTimeMillis() + 1500
        // This wait ends on wall time alone, about 1.5 s after the start point above.
        awaitUntil { System.currentTimeMillis() > end }
        return main
    }

    private fun destinationOf(main: MainActivity) =
        main.findNavController(R.id.nav_host_fragment).currentDestination?.id

    private fun recommendedPopup(main: MainActivity) =
        main.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager
            .findFragmentByTag("recommendedUpdate") as DialogFragment?

    @Test
    fun higherMinVersionBlocksTheAppWithTheForcedUpdateScreen() {
        // 509 is above the build's 508, so the minimum alone forces the update.
        val main = openHome(minVersion = 509, recommendedVersion = 0)
        awaitUntil { destinationOf(main) == R.id.forceUpdateFragment }
        assertTrue(texts(main.window.decorView).toString(),
            "This version of the app is no longer supported. Please update to keep reading the news." in texts(main.window.decorView))
        // Back leaves the app instead of returning to the content.
        main.onBackPressedDispatcher.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun higherRecommendedVersionShowsThePopupAgainOnlyAfterSevenDays() {
        // Steps through one seen-on date: the popup shows, dismissing it stores the date, 6 days
        // later it stays hidden, and just over 7 days later it shows again.
        var main = openHome(minVersion = 0, recommendedVersion = 509)
        val popup = recommendedPopup(main)
        assertNotNull(popup)
        assertTrue(texts(popup!!.requireView()).toString(), "A new version of the app is available." in texts(popup.requireView()))
        popup.requireView().findViewById<Button>(R.id.dialog_secondary)!!.performClick()
        // Dismissing must both record the date and close the popup.
        awaitUntil { repository.getRecommendedVersionSeenOn() != null && recommendedPopup(main) == null }

        main = openHome(minVersion = 0, recommendedVersion = 509)
        // Seen just now, so a relaunch shows nothing.
        assertNull(recommendedPopup(main))

        // 6 days is under the 7-day gap, so the popup stays hidden.
        repository.setRecommendedVersionSeenOn(ZonedDateTime.now().minusDays(6))
        main = openHome(minVersion = 0, recommendedVersion = 509)
        assertNull(recommendedPopup(main))

        // 7 days and 1 minute passes the gap, so the popup returns.
        repository.setRecommendedVersionSeenOn(ZonedDateTime.now().minusDays(7).minusMinutes(1))
        main = openHome(minVersion = 0, recommendedVersion = 509)
        // Its update button opens the app's store page.
        recommendedPopup(main)!!.requireView().findViewById<Button>(R.id.dialog_primary)!!.performClick()
        var store: Intent? = null
        // Takes the started intent out of the queue once it appears.
        awaitUntil { shadowOf(main).nextStartedActivity?.also { store = it } != null }
        assertEquals("market://details?id=nz.co.obretor.news", store!!.dataString)
    }

    @Test
    fun equalVersionsShowNothing() {
        // 508 equals the build version, so neither prompt applies and home stays the destination.
        val main = openHome(minVersion = 508, recommendedVersion = 508)
        assertEquals(R.id.homeFragment, destinationOf(main))
        assertNull(recommendedPopup(main))
    }
}
