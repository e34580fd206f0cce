package nz.co.obretor.news

import android.content.Intent
import android.net.Uri
import androidx.navigation.findNavController
import app.ads.AppNavDirections
import nz.co.obretor.news.ui.common.components.player.Player
import nz.co.obretor.news.ui.live.LiveStreamActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = LocalServerApp::class)
class VideoTest {

    @Test
    fun liveStreamActivityPlaysTheBannersUrlAndReleasesThePlayerWhenClosed() {
        val main = openHomeThroughSplash()
        // the banner's click: the summary's live schedule URL through the app's nav action
        var url: String? = null
        App.provider.contentContainer.summaryRepository.observeLiveSchedules()
            .subscribe { url = url ?: it.firstOrNull()?.liveStreamUrl }
        awaitUntil { url != null }
        main.findNavController(R.id.nav_host_fragment).navigate(AppNavDirections.watchLiveStream(url!!))

        var next: Intent? = null
        awaitUntil { shadowOf(main).nextStartedActivity?.also { next = it } != null }
        assertEquals(LiveStreamActivity::class.java.name, next!!.component!!.className)
        assertEquals("https://www.news.example/live/tallowmere.m3u8", url)
        assertEquals(url, next!!.getStringExtra("liveStreamUrl"))

        val controller = Robolectric.buildActivity(LiveStreamActivity::class.java, next).setup()
        val player = controller.get().findViewById<Player>(R.id.fullscreen_player)!!
        val videoView = player.videoView!!
        awaitUntil { videoView.isPlaying }
        assertEquals(Uri.parse(url), videoView.currentVideo!!.uri)

        controller.pause().stop().destroy()
        assertNull(player.videoView)
        assertFalse(videoView.isPlaying)
    }
}
