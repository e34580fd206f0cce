/*
 * Tests the first-start flow: the intro, the notifications what's-new prompt, the topic picker
 * with its Firebase topic subscriptions, and the one-week wait after choosing later. Each test
 * builds MainActivity through start, sometimes more than once, and reads the nav controller's
 * current destination. The onboarding flags and the skipped date stay in the summary repository
 * between starts within a test, so a later start sees what an earlier one stored. Topic
 * subscriptions are cleared before each test, so exact-set assertions see only that test's own.
 */
package nz.co.obretor.news

import android.os.Looper
import android.view.View
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.messaging.FirebaseMessaging
import java.time.Duration
import nz.co.obretor.news.ui.MainActivity
import nz.co.obretor.news.ui.onboarding.OnboardingTopicsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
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
class OnboardingTest {

    private val repository get() = App.provider.contentContainer.summaryRepository
    private val messaging get() = FirebaseMessaging.getInstance()

    @Before
    fun clearTopics() {
        clearClickDebounce()
        messaging.subscribedTopics.forEach { messaging.unsubscribeFromTopic(it) }
    }

    /** Starts MainActivity and returns it once home has its sections and the prompts were checked. */
    private fun start(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Stops waiting as soon as home shows its sections or navigation has gone to another
        // screen such as the intro. The extra second of looper time lets a navigation still queued
        // land before the caller reads the destination.
        awaitUntil { "Local" in texts(main.window.decorView) || destination(main) != R.id.homeFragment }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return main
    }

    private fun destination(main: MainActivity) =
        main.findNavController(R.id.nav_host_fragment).currentDestination?.id

    /**
     * Returns the root view of the fragment added last to the nav host, which is the screen on
     * top.
     */
    private fun screen(main: MainActivity): View =
        main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .childFragmentManager.fragments.last().requireView()

    private fun tap(view: View) {
        view.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /** Starts with the intro already seen and goes from the what's-new prompt to the topics screen. */
    private fun openTopics(): MainActivity {
        repository.setShownNotificationOnboarding(true)
        val main = start()
        awaitUntil { destination(main) == R.id.notificationsWhatsNewFragment }
        tap(screen(main).requireViewById<View>(R.id.onboarding_choose))
        awaitUntil { destination(main) == R.id.onboardingTopicsFragment }
        return main
    }

    @Test
    fun firstStartShowsTheIntroAndASecondStartDoesNot() {
        val first = start()
        awaitUntil { destination(first) == R.id.introFragment }
        // The flag is already stored while the intro shows, so the second start goes straight to
        // home.
        assertTrue(repository.hasShownNotificationOnboarding())

        val second = start()
        assertEquals(R.id.homeFragment, destination(second))
    }

    @Test
    fun choosingTopicsSubscribesExactlyThoseTopics() {
        val main = openTopics()

        val topics = screen(main).requireViewById<RecyclerView>(R.id.onboarding_topics)
        fun tile(title: String): View {
            var found: View? = null
            awaitUntil {
                found = (0 until topics.childCount).map { topics.getChildAt(it) }.firstOrNull { title in texts(it) }
                found != null
            }
            // The first child of the matched row is the view that takes the tap.
            return (found as android.view.ViewGroup).getChildAt(0)
        }
        assertNotNull(tile("Breaking news"))
        tap(tile("Local"))
        tap(tile("Community"))
        tap(screen(main).requireViewById<View>(R.id.onboarding_continue))

        awaitUntil { destination(main) != R.id.onboardingTopicsFragment }
        // Breaking news was only checked to exist, not tapped, so it must not be subscribed.
        assertEquals(setOf("local", "community"), messaging.subscribedTopics)
    }

    @Test
    fun continuingWithNoTopicChosenSubscribesAllStories() {
        val main = openTopics()
        tap(screen(main).requireViewById<View>(R.id.onboarding_continue))

        awaitUntil { destination(main) != R.id.onboardingTopicsFragment }
        // With no topic chosen, continuing subscribes the all-stories topic alone.
        assertEquals(setOf("all-stories"), messaging.subscribedTopics)
    }

    @Test
    fun laterStoresTheTimeAndThePromptWaitsAWeek() {
        repository.setShownNotificationOnboarding(true)
        val main = start()
        awaitUntil { destination(main) == R.id.notificationsWhatsNewFragment }
        val before = org.threeten.bp.ZonedDateTime.now()
        tap(screen(main).requireViewById<View>(R.id.onboarding_later))
        val skipped = repository.getSkippedNotificationOn()!!
        // The stored time may be at most one second before the moment taken just ahead of the tap.
        assertTrue(!skipped.isBefore(before.minusSeconds(1)))

        assertEquals(R.id.homeFragment, destination(start()))

        // Six days back still opens home, while seven days back brings the prompt again, so the
        // wait ends between those two ages.
        repository.setSkippedNotificationOn(skipped.minusDays(6))
        assertEquals(R.id.homeFragment, destination(start()))

        repository.setSkippedNotificationOn(skipped.minusDays(7))
        val later = start()
        awaitUntil { destination(later) == R.id.notificationsWhatsNewFragment }
    }
}
