/*
 * Binds an article's video topper and drives its inline player through PlayerOwner, which tracks
 * players by video id. bind shows the image and caption, and for an active video it either waits
 * for one tap or goes straight to bindPlayback when a player already exists. bindPlayback then
 * shows the unavailable state, reattaches an existing player, or creates one and starts playback.
 * onViewCreated must run before bind.
 */
package app.ui.items

import android.graphics.Point
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.ads.AdProvider
import app.ads.ImageLoader
import app.ads.RelativeTimeFormatter
import app.player.PlayerOwner
import nz.co.obretor.news.AnalyticsTracker
import nz.co.obretor.news.R
import nz.co.obretor.news.ui.common.components.player.Player
import ui.view.hasText
import ui.view.setDefaultDebounceClickListener
import ui.view.showWithAnimation

class VideoTopperHolder(
    imageProvider: ImageLoader,
    timeProvider: RelativeTimeFormatter,
    private val adProvider: AdProvider,
    private val analyticsProvider: AnalyticsTracker,
    private val playerOwner: PlayerOwner,
    parent: ViewGroup,
) : TopperViewHolder<ArticleVideoTopperVmi>(
    imageProvider,
    timeProvider,
    parent,
    R.layout.component_topper_video,
), PlayerHost {
    override val parentHolder: RecyclerView.ViewHolder? = null

    override val recyclerView: RecyclerView? = null

    /**
     * This is null until a vm is bound, and the videoId!! calls rely on that having happened.
     */
    override val videoId: String?
        get() = vm?.videoItem?.dataId

    override var player: Player? = null

    override val viewHolder
        get() = this

    private var durationView: AppCompatTextView? = null

    private var playIconView: AppCompatImageView? = null

    /**
     * Runs synchronized on this holder. The size is the topper image's current width and height,
     * or 0 when the image is missing or not yet laid out. The player field is assigned before the
     * owner refresh and is what gets returned.
     */
    @Synchronized
    private fun createPlayer(view: View): Player? {
        val image = view.findViewById<ImageView>(R.id.topper_image)
        val width = image?.width ?: 0
        val height = image?.height ?: 0

        player = playerOwner.getOrCreatePlayer(
            viewHolder = this@VideoTopperHolder,
            size = Point(width, height),
            id = videoId!!,
        )

        playerOwner.refreshHolder(holder = this@VideoTopperHolder)

        return player
    }

    private fun bindPlayback(view: View, video: VideoVmi2) {
        when {
            // An inactive video shows the unavailable state and releases any player for its id.
            // The early return skips the overlay hiding below, which showUnavailable already does.
            !video.isActiveAt(timeProvider) -> {
                showUnavailable(video)
                playerOwner.releasePlayer(videoId = video.data.id)
                return
            }

            // A player that the owner or this holder already has for the id is reattached. If it
            // was playing it resumes, and wasPlaying is cleared so a later call does not resume it
            // again.
            playerOwner.hasPlayer(id = video.data.id) || player?.videoId == video.data.id -> {
                createPlayer(view = view)?.apply {
                    if (wasPlaying) {
                        this@VideoTopperHolder.player?.resumeVideo()
                        wasPlaying = false
                    }
                }
            }

            else -> createPlayer(view = view)?.apply {
                // A new player starts with the ad URL and analytics configs, and on play it asks
                // the owner to pause the other players.
                playVideo(
                    adUrl = video.imaUrl,
                    analyticsConfig = video.analyticsConfig,
                    playbackAnalyticsConfig = video.legacyAnalyticsConfig,
                    videoItem = video.data,
                    adProvider = adProvider,
                    analyticsProvider = analyticsProvider,
                    onPlay = { playerOwner.pauseOtherPlayers(playerId = this@VideoTopperHolder.videoId!!) },
                )
            }
        }

        durationView?.showWithAnimation(visible = false)
        playIconView?.showWithAnimation(visible = false)
    }

    /**
     * Uses the regular image when no stream-unavailable image is given. Both click listeners are
     * cleared so a tap cannot start playback.
     */
    private fun showUnavailable(videoData: VideoVmi2) {
        (view as? ViewGroup)?.let { root ->
            topperImage?.let { image ->
                imageProvider.displayImage(
                    videoData.streamUnavailableImageUrl ?: videoData.imageUrl,
                    image,
                )
            }
            root.contentDescription = root.resources.getString(R.string.acc_video_not_available)
            durationView?.showWithAnimation(visible = false)
            playIconView?.showWithAnimation(visible = false)
            topperImage?.setOnClickListener(null)
            root.setOnClickListener(null)
        }
    }

    override fun bind(vm: ArticleVideoTopperVmi) {
        // does the previous vm represent the same item
        val sameItem = this.vm == vm

        // The equality check must come before super.bind replaces vm, and videoId!! below only
        // works after it.
        super.bind(vm)

        // Play if not already
        val play = !sameItem && !playerOwner.hasPlayer(id = videoId!!)

        (view as? ViewGroup)?.let { root ->
            imageProvider.displayImage(vm.videoItem.imageUrl, topperImage!!)
            imageMetadata?.let { view -> view.setTextOrEmpty(vm.videoItem.captionWithSource) }

            if (vm.videoItem.isActiveAt(timeProvider)) {
                durationView?.let { it.setTextOrEmpty(vm.videoItem.length) }

                topperImage?.contentDescription = root.resources.getString(
                    R.string.acc_video,
                    vm.videoItem.length,
                    vm.videoItem.captionWithSource,
                )

                when {
                    // A new vm with no owner player starts playback on the first tap on the image,
                    // and that listener then removes itself.
                    play -> {
                        // duration and play controls
                        durationView?.showWithAnimation(vm.videoItem.length.hasText())
                        playIconView?.showWithAnimation(visible = true)
                        topperImage?.setDefaultDebounceClickListener {
                            bindPlayback(
                                view = root,
                                video = vm.videoItem,
                            )
                            topperImage?.setOnClickListener(null)
                        }
                    }

                    // Reached for a repeated vm when neither the owner nor this holder has a
                    // player, so one tap anywhere on the root starts playback.
                    !playerOwner.hasPlayer(id = vm.videoItem.data.id) && player == null -> {
                        // duration and play controls
                        durationView?.showWithAnimation(vm.videoItem.length.hasText())
                        playIconView?.showWithAnimation(visible = true)
                        root.setDefaultDebounceClickListener {
                            bindPlayback(
                                view = root,
                                video = vm.videoItem,
                            )
                            root.setOnClickListener(null)
                        }
                    }

                    else -> {
                        // A player already exists, so playback is bound at once. If it is not
                        // playing, the player is fetched again 400 ms later.
                        bindPlayback(view = root, video = vm.videoItem)
                        // re-create the player shortly after when one exists but is not playing
                        if (player?.isPlaying == false) {
                            root.postDelayed(
                                {
                                    createPlayer(view = root)
                                },
                                400L,
                            )
                        }
                    }
                }
            } else {
                // Do not show duration/play time when unavailable
                showUnavailable(videoData = vm.videoItem)
            }
        }
    }

    /**
     * Caches the views that bind needs, and bind requires topperImage to be found here.
     */
    override fun onViewCreated(view: ViewGroup) {
        super.onViewCreated(view)

        topperImage = view.findViewById(R.id.topper_image)
        durationView = view.findViewById(R.id.topper_videoLength)
        playIconView = view.findViewById(R.id.topper_videoPlayIcon)
    }
}
