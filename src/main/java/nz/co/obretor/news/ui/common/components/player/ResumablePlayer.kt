package nz.co.obretor.news.ui.common.components.player

import android.content.Context
import com.brightcove.player.event.Event
import com.brightcove.player.event.EventType

/**
 * Player of a social video carousel: it remembers a pause made by the user, and once its video has
 * been watched to the end it is dismissed until it is started again.
 */
class ResumablePlayer(
    context: Context,
    leftSpacing: Int? = null,
    headerSpacing: Int? = null,
) : Player(context, headerSpacing = headerSpacing, leftSpacing = leftSpacing) {

    private var active = true

    /** True once the video was watched and the carousel moved on; the player stays hidden. */
    var isDismissed = false
        private set

    /** True when the user paused the video while it was on screen. */
    var wasPaused = false
        private set

    fun isActive(): Boolean = active

    fun isPausedByUser(): Boolean = wasPaused

    /** Marks the video watched (dismissed), or not yet watched so it can play again. */
    fun setWatched(watched: Boolean) {
        isDismissed = watched
        if (!watched) {
            active = true
        }
    }

    fun deactivate() {
        active = false
        isDismissed = true
    }

    fun reset() {
        wasPlaying = false
        wasPaused = false
    }

    fun rewind() {
        videoView?.seekTo(0)
    }

    override fun processEvent(eventType: Event) {
        when (eventType.type) {
            EventType.DID_PAUSE -> if (isVisibleEnough) wasPaused = true
            EventType.DID_PLAY -> wasPaused = false
        }
        super.processEvent(eventType)
    }
}
