package app.video

import com.brightcove.player.event.EventEmitter
import com.brightcove.player.model.Video

/**
 * Loads a video's details for the player; the callback receives the loaded video.
 */
interface ContentLoader {
    fun loadVideo(
        videoId: String,
        brightcoveAccount: String,
        policyKey: String,
        eventEmitter: EventEmitter,
        callback: (Video) -> Unit
    )
}
