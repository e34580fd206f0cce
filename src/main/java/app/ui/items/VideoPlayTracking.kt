package app.ui.items

import nz.co.obretor.news.AnalyticsTracker

/**
 * Reports that the user started [video] from its still image.
 */
fun trackVideoPlay(video: VideoVmi2, analytics: AnalyticsTracker) {
    analytics.trackEvent(
        eventName = "video_play",
        eventLabel = video.caption ?: video.dataId,
        eventCategory = "video",
        additionalParams = mapOf("video_id" to video.dataId),
    )
}
