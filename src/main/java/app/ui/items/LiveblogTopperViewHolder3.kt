/*
 * Shows a liveblog topper whose lead item is a video and, as a PlayerHost, shares inline playback
 * with a PlayerOwner. bind draws the still image and then picks one of three states: tap the image
 * to play, tap anywhere on the card to play, or play at once. updatePlayback either shows the
 * unavailable state and releases the player, or gets a player through createPlayer and resumes or
 * starts the video. Tablet spacing values are computed at construction and again on every bind,
 * then pushed into the player.
 */
package app.ui.items

import android.graphics.Point
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.common.util.DeviceProperties
import ui.view.isNotNullOrEmpty
import ui.view.setDefaultDebounceClickListener
import ui.view.showWithAnimation
import nz.co.obretor.news.App
import nz.co.obretor.news.AnalyticsTracker
import nz.co.obretor.news.R
import nz.co.obretor.news.ui.common.components.player.Player
import app.player.PlayerOwner
import app.ads.AdProvider
import app.ads.ImageLoader
import app.ads.RelativeTimeFormatter

class LiveblogTopperViewHolder3(
    imageProvider: ImageLoader,
    timeProvider: RelativeTimeFormatter,
    private val adProvider: AdProvider,
    private val analyticsProvider: AnalyticsTracker,
    private val playerOwner: PlayerOwner,
    parent: ViewGroup)
: LiveblogTopperViewHolder2<LiveBlogArticleVideoTopperVmi>(
    imageProvider,
    timeProvider,
    parent,
    R.layout.component_topper_liveblog
), PlayerHost {

    /**
     * Replaced by each createPlayer call; bind reads it to tell whether this holder already has a
     * player.
     */
    override var player: Player? = null
    /**
     * Computed while the holder is constructed, when computeLeftSpacing returns 0 if view is still
     * null; bind recomputes both values.
     */
    var leftSpacing = computeLeftSpacing()
    var headerSpacing = computeHeaderSpacing()

    override val viewHolder: RecyclerView.ViewHolder get() = this
    /**
     * Null until a view model is bound, and several callers below assert it with !!, so they must
     * run after bind.
     */
    override val videoId: String? get() = vm?.videoItem?.dataId
    override val parentHolder: RecyclerView.ViewHolder? get() = null
    override val recyclerView: RecyclerView? get() = null

    private fun updatePlayback(view: View, content: VideoVmi2) {
        val item = content.data

        // An inactive video releases any player registered under its id, so a stream that has
        // ended stops even if it had started earlier.
        if (!content.isActiveAt(timeProvider)) {
            showUnavailable(content)
            playerOwner.releasePlayer(item.id)
            return
        } else {
            // If the owner tracks this id or this holder's player last held it, the video is
            // resumed rather than loaded again.
            if (playerOwner.hasPlayer(item.id) || player?.videoId == item.id) {
                // Player is active or already holds this video, resume if it was playing
                createPlayer(view)?.run {
                    // wasPlaying is cleared after resuming so that a later call does not resume a
                    // second time.
                    if (wasPlaying) {
                        resumeVideo()
                        wasPlaying = false
                    }
                }
            } else {
                // Player needs to be created or reset with a new video
                createPlayer(view)?.let {
                    // The last argument is a callback that asks the owner to pause every other
                    // player, keyed by this videoId.
                    it.playVideo(content.imaUrl, content.analyticsConfig, content.legacyAnalyticsConfig, item,
                            adProvider, analyticsProvider, { playerOwner.pauseOtherPlayers(videoId!!) })
                }
            }
        }

        // Reached only for an active video, whether or not createPlayer returned a player.
        videoLength?.showWithAnimation(false)
        videoPlayIcon?.showWithAnimation(false)
    }

    private fun showUnavailable(content: VideoVmi2) {
        view?.apply {
            // Make sure image is displayed
            image?.apply {
                imageProvider.displayImage(content.streamUnavailableImageUrl ?: content.imageUrl, this)
            }

            // Update accessibility message
            contentDescription = resources.getString(R.string.acc_video_not_available)

            videoLength?.showWithAnimation(false)
            videoPlayIcon?.showWithAnimation(false)

            // Clearing both listeners stops a tap from starting an unavailable stream.
            image?.setOnClickListener(null)
            setOnClickListener(null)
        }
    }


    private fun computeLeftSpacing(): Int {
        val resources = view?.resources ?: return 0

        // Screens whose min_screen_size is below 768 get no offset.
        if (resources.getInteger(R.integer.min_screen_size) < 768) {
            // We are NOT a tablet
            return 0
        }

        // Both side margins in dp, minus 1.5
        val windowSideMarginDp = (resources.getDimensionPixelSize(R.dimen.new_default_side_margin) * 2 / resources.displayMetrics.density - 1.5).toInt()
        val windowInnerWidthPx = resources.displayMetrics.widthPixels - windowSideMarginDp
        val playerWidthPx = (300 * resources.displayMetrics.density).toInt()
        // Example: 1536 px wide, density 2, margin 32 px gives (64/2 - 1.5).toInt() = 30, an inner
        // width of 1506, a player of 600, and -(906)/2 = -453.
        val leftPadding = -(windowInnerWidthPx - playerWidthPx) / 2

        return leftPadding
    }

    private fun computeHeaderSpacing(): Int? {

        val applicationContext = App.provider.context
        val resources = applicationContext.resources ?: return null

        // Needs both a tablet per DeviceProperties and min_screen_size of at least 768. The result
        // adds topper_background_margin only while the background image is visible, for example 24
        // + 16 = 40 px.
        return if (!DeviceProperties.isTablet(resources) || resources.getInteger(R.integer.min_screen_size) < 768) null else resources.getDimensionPixelSize(R.dimen.liveblog_title_top_margin) + if (backgroundImage?.visibility == View.VISIBLE) resources.getDimensionPixelSize(R.dimen.topper_background_margin) else 0
    }

    /**
     * Synchronized on this holder, so concurrent calls assign player one at a time.
     */
    @Synchronized
    fun createPlayer(view: View): Player? {
        // Adds 1 pixel to each side of topper_image, and falls back to 0 by 0 when that image is
        // missing.
        val imageSize = view.findViewById<ImageView>(R.id.topper_image)?.run { Point(width + 1, height + 1) } ?: Point(0, 0)

        player = playerOwner.getOrCreatePlayer(this, imageSize, videoId!!)?.apply {
            leftSpacing = this@LiveblogTopperViewHolder3.leftSpacing
            // headerSpacing is applied only when non-null, so off tablets the player keeps
            // whatever header spacing it had.
            this@LiveblogTopperViewHolder3.headerSpacing?.let { headerSpacing = it }
        }
        // Runs even when getOrCreatePlayer returned null.
        playerOwner.refreshHolder(this)

        return player
    }

    /**
     * Unlike createPlayer, uses the exact image size without the extra pixel and returns null when
     * there is no image.
     */
    fun getImageSize(): Point? = view?.findViewById<ImageView>(R.id.topper_image)?.run { Point(width, height) }

    override fun bind(vm: LiveBlogArticleVideoTopperVmi) {
        // Read before super.bind replaces this.vm, so rebind means an equal view model arrived
        // again.
        val rebind = this.vm == vm
        super.bind(vm)

        // True for a new view model whose video the owner does not track yet, which selects
        // tap-to-play on the image below.
        val inactive = !rebind && !playerOwner.hasPlayer(videoId!!)
        leftSpacing = computeLeftSpacing()
        headerSpacing = computeHeaderSpacing()

        player?.let { p ->
            p.leftSpacing = leftSpacing
            headerSpacing?.let {
                p.headerSpacing = it
            }
            // Keeps an existing player matched to the image's current size.
            getImageSize()?.let { size -> p.resize(size.x, size.y) }
        }

        view?.also { view ->
            image?.clipToOutline = true
            imageProvider.displayImage(vm.videoItem.imageUrl, image!!)
            imageMetadata?.setTextOrEmpty(vm.videoItem.captionWithSource)

            if (!vm.videoItem.isActiveAt(timeProvider)) {
                // Video is not available
                showUnavailable(vm.videoItem)
            } else {
                videoLength?.setTextOrEmpty(vm.videoItem.length)
                image?.contentDescription = view.resources.getString(R.string.acc_video, vm.videoItem.length, vm.videoItem.captionWithSource)

                when {
                    // Only the image is clickable here, and the listener removes itself after one
                    // tap so playback starts once.
                    inactive -> {
                        videoLength?.showWithAnimation(
                                visible = vm.videoItem.length.isNotNullOrEmpty())
                        videoPlayIcon?.showWithAnimation(true)

                        image?.setDefaultDebounceClickListener {
                            updatePlayback(view, vm.videoItem)
                            image?.setOnClickListener(null)
                        }
                    }
                    // A rebind with no tracked or held player makes the whole card the tap target
                    // instead of only the image.
                    !playerOwner.hasPlayer(vm.videoItem.data.id) && player == null -> {
                        videoLength?.showWithAnimation(
                                visible = vm.videoItem.length.isNotNullOrEmpty())
                        videoPlayIcon?.showWithAnimation(true)

                        view.setDefaultDebounceClickListener {
                            updatePlayback(view, vm.videoItem)
                            view.setOnClickListener(null)
                        }
                    }
                    else -> {
                        // Otherwise playback starts or resumes at once, and a player that is not
                        // ready yet is created again after 400 ms.
                        updatePlayback(view, vm.videoItem)
                        player?.apply {
                            if (!isReady) {
                                // Recreate the player if it is not ready
                                view.postDelayed({ createPlayer(view) }, 400L)
                            }
                        }
                    }
                }
            }
        }
    }
}
