/*
 * Robolectric tests of video playback against the local stub server. The first two tests clear the
 * Brightcove Catalog test store and seed the one video a row should request. They then open a
 * section, scroll to the video row with scrollToRow, click it and wait until the player's video
 * view reports playing the seeded id. The third test takes the first live stream URL from the
 * summary, navigates to LiveStreamActivity and checks that destroying the activity releases its
 * player.
 */
package nz.co.obretor.news

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.navigation.findNavController
import app.ads.AppNavDirections
import app.ui.items.LatestVideoViewHolder
import app.ui.items.VideoViewHolder
import com.brightcove.player.edge.Catalog
import com.brightcove.player.model.Video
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
    fun videoRowLoadsTheContentsVideoFromTheCatalogAndPlaysIt() {
        // the video row of the local section names account 1000000001, video 5000000007
        Catalog.clearVideosForTest()
        // The catalog is cleared and seeded before the section opens, so that this is the only
        // video held for that account when the row loads it.
        Catalog.putVideoForTest("1000000001", Video("5000000007", "Deck panel", Uri.parse("https://www.news.example/v/5000000007.mp4")))
        val section = openSection(startMain(), "local")
        val holder = scrollToRow<VideoViewHolder>(section.recyclerView())
        assertEquals("Crews lift the first deck panel. Tallowmere News", holder.itemView.findViewById<TextView>(R.id.video_caption)!!.text.toString())

        clearClickDebounce()
        holder.view!!.performClick()
        // Playing alone does not prove the right video, so the current video's id is compared with
        // the seeded one.
        awaitUntil { holder.player?.videoView?.isPlaying == true }
        assertEquals("5000000007", holder.player!!.videoView!!.currentVideo!!.id)
    }

    @Test
    fun latestVideoRowPlaysItsSelectedVideoAndKeepsItsPlayer() {
        Catalog.clearVideosForTest()
        // Only this video is seeded, so playback of this id must come from the row's selected
        // video.
        Catalog.putVideoForTest("1000000001", Video("5000000002", "Storm clouds", Uri.parse("https://www.news.example/v/5000000002.mp4")))
        val holder = scrollToRow<LatestVideoViewHolder>(openSection(startMain(), "home").recyclerView())
        // the up-next list holds the row's other video, not the selected one
        assertEquals(1, holder.itemView.findViewById<RecyclerView>(R.id.upNext_recyclerView)!!.adapter!!.itemCount)

        clearClickDebounce()
        // The click goes to the principal video image rather than to the holder's root view.
        holder.itemView.findViewById<View>(R.id.principle_video_image)!!.performClick()
        awaitUntil { holder.player?.videoView?.isPlaying == true }
        assertEquals("5000000002", holder.player!!.videoView!!.currentVideo!!.id)
    }

    @Test
    fun liveStreamActivityPlaysTheBannersUrlAndReleasesThePlayerWhenClosed() {
        val main = startMain()
        // the banner's click: the summary's live schedule URL through the app's nav action
        var url: String? = null
        // url ?: keeps the first URL received, so later emissions of the schedule cannot replace
        // it.
        App.provider.contentContainer.summaryRepository.observeLiveSchedules()
            .subscribe { url = url ?: it.firstOrNull()?.liveStreamUrl }
        awaitUntil { url != null }
        main.findNavController(R.id.nav_host_fragment).navigate(AppNavDirections.watchLiveStream(url!!))

        var next: Intent? = null
        awaitUntil { shadowOf(main).nextStartedActivity?.also { next = it } != null }
        assertEquals(LiveStreamActivity::class.java.name, next!!.component!!.className)
        assertEquals("https://www.news.example/live/tallowmere.m3u8", url)
        assertEquals(url, next!!.getStringExtra("liveStreamUrl"))

        // The activity is built from the intent that the navigation started, so it gets the same
        // liveStreamUrl extra.
        val controller = Robolectric.buildActivity(LiveStreamActivity::class.java, next).setup()
        val player = controller.get().findViewById<Player>(R.id.fullscreen_player)!!
        // A reference to the video view is kept here, so it can still be checked after the player
        // has let go of it.
        val videoView = player.videoView!!
        awaitUntil { videoView.isPlaying }
        assertEquals(Uri.parse(url), videoView.currentVideo!!.uri)

        // After pause, stop and destroy, the player must hold no video view, and the view it held
        // before must no longer be playing.
        controller.pause().stop().destroy()
        assertNull(player.videoView)
        assertFalse(videoView.isPlaying)
    }
}
