package video

import android.view.View
import com.brightcove.player.mediacontroller.BrightcoveMediaController
import com.brightcove.player.view.BrightcoveExoPlayerVideoView
import nz.co.obretor.news.R

/**
 * The media controller of an in-app player: a live stream can't be seeked, and the controls are
 * laid out again when the player moves or goes full screen.
 */
open class BaseSectionViewModel(videoView: BrightcoveExoPlayerVideoView) : BrightcoveMediaController(videoView) {

    var isSeekable = true
        private set

    fun setSeekable(seekable: Boolean) {
        isSeekable = seekable
        // The seek bar is looked up inside the video view. Without one, only the flag changes.
        videoView.findViewById<View>(R.id.seek_bar)?.isEnabled = seekable
    }

    /**
     * requestLayout makes the controls measure again against the player's new place.
     */
    fun onPlayerMoved() {
        videoView.requestLayout()
    }

    fun onFullScreenLayout() {
        videoView.requestLayout()
    }
}
