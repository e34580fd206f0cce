/*
 * Describes a video to play: either an on-demand video with its account, policy key and loader, or
 * a live stream.
 */
package app.ui.items

import app.video.ContentLoader

sealed class VideoData {
    data class OnDemandData(
        override val id: String,
        val brightcoveAccount: String,
        val policyKey: String,
        val videoLoader: ContentLoader,
        val duration: Long,
        val length: String?
    ) : VideoData()

    data class LiveVideoData(val title: CharSequence?, val liveStreamUrl: String) : VideoData() {
        /**
         * A live video's id is its stream URL, so two live entries with the same URL share an id.
         */
        override val id: String = liveStreamUrl
    }

    abstract val id: String
}
