// Stand-in for the Brightcove IMA plugin: asks for the ads of each video and, with no ad server to reach, reports that they failed; does no network work.
package com.brightcove.ima

import com.brightcove.player.event.Event
import com.brightcove.player.event.EventEmitter
import com.brightcove.player.event.EventListener
import com.brightcove.player.event.EventType
import com.brightcove.player.model.Video
import com.brightcove.player.view.BrightcoveExoPlayerVideoView
import com.google.ads.interactivemedia.v3.api.AdsRequest
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings

/**
 * On the first PLAY of each video it emits "adsRequestForVideo" for the app to fill with
 * "adsRequests" and answer through respond(). Requests that carry an ad tag then end in
 * "didFailToPlayAd", since no ad can be fetched.
 */
class GoogleIMAComponent private constructor(
    private val videoView: BrightcoveExoPlayerVideoView,
    private val eventEmitter: EventEmitter,
    val useAdRules: Boolean,
) {
    private val registrations = mutableListOf<Pair<String, Int>>()
    private var requestedVideo: Video? = null

    val imaSdkSettings: ImaSdkSettings by lazy { ImaSdkFactory.getInstance().createImaSdkSettings() }

    init {
        addListener(EventType.PLAY) { onPlay() }
    }

    fun addListener(type: String, listener: EventListener): Int =
        eventEmitter.on(type, listener).also { registrations.add(type to it) }

    /**
     * Removes every listener this component added.
     */
    fun clean() {
        for ((type, token) in registrations) {
            eventEmitter.off(type, token)
        }
        registrations.clear()
    }

    private fun onPlay() {
        val video = videoView.currentVideo ?: return
        if (video === requestedVideo) return
        requestedVideo = video
        eventEmitter.request(ADS_REQUEST_FOR_VIDEO, mapOf("video" to video), ::onAdsRequests)
    }

    private fun onAdsRequests(event: Event) {
        val adTagUrls = (event.properties["adsRequests"] as? List<*>).orEmpty()
            .filterIsInstance<AdsRequest>()
            .mapNotNull { it.adTagUrl?.takeIf { url -> url.isNotEmpty() } }
        if (adTagUrls.isNotEmpty()) {
            eventEmitter.emit(
                DID_FAIL_TO_PLAY_AD,
                mapOf("error" to RuntimeException("No ad server reachable for ${adTagUrls.first()}"))
            )
        }
    }

    class Builder(private val videoView: BrightcoveExoPlayerVideoView, private val eventEmitter: EventEmitter) {
        private var useAdRules = false

        fun setUseAdRules(useAdRules: Boolean): Builder = apply { this.useAdRules = useAdRules }

        fun build(): GoogleIMAComponent = GoogleIMAComponent(videoView, eventEmitter, useAdRules)
    }

    companion object {
        private const val ADS_REQUEST_FOR_VIDEO = "adsRequestForVideo"
        private const val DID_FAIL_TO_PLAY_AD = "didFailToPlayAd"
    }
}
