/*
 * Robolectric tests of the analytics calls made when a story is shown and when a postponed push
 * event waits at start-up. Before each test, interceptSegment uses reflection to reach the private
 * Segment client inside AnalyticsTracker. It installs a source middleware that copies each
 * TrackPayload into tracked and then lets the payload proceed. Tests wait on that list with
 * awaitUntil and pick events out by name through events.
 */
package nz.co.obretor.news

import androidx.core.os.bundleOf
import androidx.navigation.findNavController
import com.chartbeat.androidsdk.Tracker
import com.nielsen.app.sdk.AppSdk
import com.segment.analytics.Analytics
import com.segment.analytics.Middleware
import com.segment.analytics.integrations.TrackPayload
import java.util.Collections
import nz.co.obretor.news.data.model.PostponedAnalyticsEvent
import nz.co.obretor.news.data.source.persistence.PrefStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = LocalServerApp::class)
class AnalyticsTest {

    /**
     * The list is synchronized because the middleware may add to it while the test thread reads
     * it.
     */
    private val tracked = Collections.synchronizedList(mutableListOf<TrackPayload>())

    /** Puts a source middleware on the tracker's own Segment client, which keeps its key. */
    @Before
    fun interceptSegment() {
        val tracker = App.provider.analyticsTracker
        // This reads a private field named analytics, so renaming that field breaks the set-up.
        val analytics = AnalyticsTracker::class.java.getDeclaredField("analytics")
            .apply { isAccessible = true }.get(tracker) as Analytics
        val middleware = Middleware { chain ->
            (chain.payload() as? TrackPayload)?.let(tracked::add)
            chain.proceed(chain.payload())
        }
        // The client's sourceMiddleware list is replaced as a whole, so any middleware already on
        // it stops running.
        Analytics::class.java.getDeclaredField("sourceMiddleware")
            .apply { isAccessible = true }.set(analytics, listOf(middleware))
    }

    /**
     * The list is filtered under its own lock, so reading it cannot race with additions from the
     * middleware.
     */
    private fun events(name: String) = synchronized(tracked) { tracked.filter { it.event() == name } }

    @Test
    fun showingAStoryTracksItWithTheServersPropertiesAndTellsNielsenAndChartbeat() {
        val main = startMain()
        // The test navigates straight to the story with every argument given, so no list tap is
        // needed.
        main.findNavController(R.id.nav_host_fragment).navigate(
            R.id.storyFragment,
            bundleOf(
                "storyId" to "library-extends-hours", "fromAnalyticsId" to null, "fromLocationId" to null,
                "fromLocationTitle" to null, "isStandalone" to true, "isVideoLead" to false, "url" to null,
                "isDarkTheme" to false
            )
        )

        awaitUntil { events("story_shown").isNotEmpty() }
        // single fails if the story is tracked more than once.
        val properties = events("story_shown").single().properties()
        assertEquals("tallowmere-news", properties.getString("site"))
        assertEquals("story", properties.getString("content_type"))
        assertEquals("library-extends-hours", properties.getString("content_name"))
        assertEquals("library-extends-hours", properties.getString("screen"))

        // Nielsen metadata arrives separately, so it gets its own wait, keyed on the asset id.
        awaitUntil { AppSdk.lastCreated?.lastMetadata?.optString("assetid") == "library-extends-hours" }
        assertEquals("static", AppSdk.lastCreated!!.lastMetadata!!.getString("type"))
        assertEquals("library-extends-hours", Tracker.lastViewId)
    }

    @Test
    fun postponedPushEventIsSentOnceThenCleared() {
        val prefs = PrefStore(App.provider.context)
        // The event is stored before startMain so that the app finds it during start-up.
        prefs.postponedAnalytics = PostponedAnalyticsEvent(
            eventName = "push_notification",
            label = "Later",
            category = "push notifications",
            additional = hashMapOf("notification_action" to "later")
        )

        startMain()

        awaitUntil { events("push_notification").isNotEmpty() }
        val event = events("push_notification").single()
        assertEquals("Later", event.properties().getString("label"))
        assertEquals("later", event.properties().getString("notification_action"))
        // Sending the event also clears it from the preferences, which is what keeps it from being
        // sent again.
        assertNull(prefs.postponedAnalytics)
    }
}
