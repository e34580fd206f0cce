// Stand-in for the Brightcove Player SDK: looks videos up in an in-memory registry; does no network work.
package com.brightcove.player.edge

import com.brightcove.player.event.EventEmitter
import com.brightcove.player.model.Video
import java.util.concurrent.ConcurrentHashMap

class Catalog private constructor(
    private val eventEmitter: EventEmitter,
    private val accountId: String,
    val policy: String?,
) {

    /**
     * Answers on the caller's thread: the registered video, or an error when the account has none
     * with this id.
     */
    fun findVideoByID(videoId: String, listener: VideoListener) {
        val video = videos[key(accountId, videoId)]
        if (video != null) {
            listener.onVideo(video)
        } else {
            listener.onError(listOf(CatalogError("VIDEO_NOT_FOUND", "No video $videoId in account $accountId")))
        }
    }

    class Builder(private val eventEmitter: EventEmitter, private val accountId: String) {
        private var policy: String? = null

        fun setPolicy(policy: String): Builder = apply { this.policy = policy }

        fun build(): Catalog = Catalog(eventEmitter, accountId, policy)
    }

    companion object {
        private val videos = ConcurrentHashMap<String, Video>()

        private fun key(accountId: String, videoId: String) = "$accountId/$videoId"

        /**
         * Test hook: makes [video] findable by its id in [accountId].
         */
        @JvmStatic
        fun putVideoForTest(accountId: String, video: Video) {
            videos[key(accountId, requireNotNull(video.id) { "video needs an id" })] = video
        }

        /**
         * Test hook: empties the registry.
         */
        @JvmStatic
        fun clearVideosForTest() {
            videos.clear()
        }
    }
}
