/*
 * Holds what a feed list needs to show one video: captions, source, badges, images, ad and
 * analytics settings, the playable VideoData and an optional time window. Its view type comes from
 * videoType. isActiveAt checks the time window and, for live data, whether a stream URL is
 * present. The mutable playerCallback and playStarted carry playback state and are left out of
 * equals, hashCode and toString, so changing them does not alter equality. Diffing uses
 * ThemedVmi.Defaults.
 */
package app.ui.items

import app.ads.RelativeTimeFormatter
import app.list.item.FeedItem
import org.threeten.bp.ZonedDateTime
import nz.co.obretor.news.data.model.AnalyticsConfig
import nz.co.obretor.news.data.model.content.Badge

class VideoVmi2(
    val componentId: String?,
    val caption: String?,
    val captionWithSource: CharSequence?,
    val source: String?,
    val description: String? = null,
    val tags: List<Badge>? = emptyList(),
    val length: CharSequence? = null,
    val imageUrl: String?,
    val imaUrl: String?,
    val analyticsConfig: AnalyticsConfig?,
    val legacyAnalyticsConfig: AnalyticsConfig?,
    val data: VideoData,
    val videoType: VideoType = VideoType.NORMAL,
    override val isDarkTheme: Boolean = false,
    val startTime: ZonedDateTime? = null,
    val endTime: ZonedDateTime? = null,
    val streamUnavailableImageUrl: String? = null,
) : ThemedVmi {
    /**
     * This is read from videoType once at construction, and the default NORMAL type supplies it
     * unless another type is passed.
     */
    override val layoutResId: Int = videoType.typeResId

    /**
     * Id of the underlying [data]
     */
    val dataId: String get() = data.id

    /** Handler for the play button of this view */
    var playerCallback: (() -> Unit)? = null

    /** Whether playback has been started */
    var playStarted: Boolean = false

    /**
     * Is this video active at the [timeProvider] given
     * Also check if its a no broadcast live feed
     */
    fun isActiveAt(timeProvider: RelativeTimeFormatter): Boolean {
        // Worked example: with startTime 10:00, endTime 11:00 and now 11:00, neither bound check
        // returns false, so both bounds are inclusive. At 11:01 the end check fails.
        val now = timeProvider.now()
        // A missing startTime falls back to now, so the check below cannot fail and there is no
        // lower bound.
        val start = startTime ?: now
        if (now < start) return false
        // Likewise, a missing endTime removes the upper bound, and with both null the window is
        // always open.
        val end = endTime ?: now
        if (now > end) return false
        // The smart cast on data works because data is a val. Live data with an empty or
        // whitespace-only liveStreamUrl counts as inactive even inside the window.
        if (data is VideoData.LiveVideoData && data.liveStreamUrl.isBlank()) return false

        return true
    }

    override fun isSameItem(other: FeedItem): Boolean = ThemedVmi.Defaults.isSameItem(this, other)

    override fun isSameContent(other: FeedItem): Boolean = ThemedVmi.Defaults.isSameContent(this, other)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VideoVmi2) return false

        if (componentId != other.componentId) return false
        if (caption != other.caption) return false
        if (captionWithSource != other.captionWithSource) return false
        if (source != other.source) return false
        if (description != other.description) return false
        // A null tags list and an empty one are unequal here. In hashCode, a null list adds 0
        // while an empty list adds 1.
        if (tags != other.tags) return false
        if (length != other.length) return false
        if (imageUrl != other.imageUrl) return false
        if (imaUrl != other.imaUrl) return false
        if (analyticsConfig != other.analyticsConfig) return false
        if (legacyAnalyticsConfig != other.legacyAnalyticsConfig) return false
        if (data != other.data) return false
        if (videoType != other.videoType) return false
        if (isDarkTheme != other.isDarkTheme) return false
        if (startTime != other.startTime) return false
        if (endTime != other.endTime) return false
        if (streamUnavailableImageUrl != other.streamUnavailableImageUrl) return false

        return true
    }

    override fun hashCode(): Int {
        var result = componentId?.hashCode() ?: 0
        result = 31 * result + (caption?.hashCode() ?: 0)
        result = 31 * result + (captionWithSource?.hashCode() ?: 0)
        result = 31 * result + (source?.hashCode() ?: 0)
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + (tags?.hashCode() ?: 0)
        result = 31 * result + (length?.hashCode() ?: 0)
        result = 31 * result + (imageUrl?.hashCode() ?: 0)
        result = 31 * result + (imaUrl?.hashCode() ?: 0)
        result = 31 * result + (analyticsConfig?.hashCode() ?: 0)
        result = 31 * result + (legacyAnalyticsConfig?.hashCode() ?: 0)
        result = 31 * result + (data.hashCode())
        result = 31 * result + videoType.hashCode()
        result = 31 * result + (if (isDarkTheme) 1 else 0)
        result = 31 * result + (startTime?.hashCode() ?: 0)
        result = 31 * result + (endTime?.hashCode() ?: 0)
        result = 31 * result + (streamUnavailableImageUrl?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "VideoVmi(" +
                "componentId=$componentId, " +
                "caption=$caption, " +
                "captionWithSource=$captionWithSource, " +
                "source=$source, " +
                "description=$description, " +
                "tags=$tags, " +
                "length=$length, " +
                "imageUrl=$imageUrl, " +
                "imaUrl=$imaUrl, " +
                "analyticsConfig=$analyticsConfig, " +
                "legacyAnalyticsConfig=$legacyAnalyticsConfig, " +
                "data=$data, " +
                "videoType=$videoType, " +
                "isDarkTheme=$isDarkTheme, " +
                "startTime=$startTime, " +
                "endTime=$endTime, " +
                "streamUnavailableImageUrl=$streamUnavailableImageUrl)"
    }
}
