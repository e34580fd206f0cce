/*
 * Shows one video in a horizontal list of social videos and drives its player. Sizes are derived
 * from the screen, a shared owner hands out players by video id, and the parent holder is held
 * weakly and asked to scroll or advance. bind lays out the thumbnail and click handling, then
 * obtains a player; bindPlayer starts or resumes playback. createPlayer and restartPlayer share
 * the holder's lock.
 */
package app.ui.items

import android.graphics.Outline
import android.graphics.Point
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ads.AdProvider
import app.ads.ImageLoader
import app.feed.decor.BaseViewHolder
import nz.co.obretor.news.AnalyticsTracker
import nz.co.obretor.news.R
import nz.co.obretor.news.ui.common.components.player.Player
import nz.co.obretor.news.ui.common.components.player.ResumablePlayer
import app.player.PlayerOwner
import java.lang.ref.WeakReference
import kotlin.math.min
import ui.view.hasContent
import ui.view.setDefaultDebounceClickListener
import ui.view.setHeight
import ui.view.applyTextDefaults as updateTextView

class SocialVideoViewHolder(
    private val imageProvider: ImageLoader,
    parent: ViewGroup,
    private val analyticsProvider: AnalyticsTracker,
    private val playerOwner: PlayerOwner,
    private val adProvider: AdProvider,
    private val parentHolderRef: WeakReference<SocialVideosViewHolder>
) : BaseViewHolder<ViewGroup, VideoVmi2>(parent, R.layout.view_social_video_item, true), PlayerHost {

    override var player: Player? = null
        private set
    /**
     * Computed at construction, when the view may still be absent (giving 0), and again on every
     * bind; leftSpacing reads it, so it must be declared first.
     */
    private var playerWidth = computePlayerWidth()
    var leftSpacing = computeLeftSpacing()
        private set

    val currentParentHolder: SocialVideosViewHolder?
        get() = parentHolderRef.get()

    /**
     * Returns a dp size in pixels that bind uses as the thumbnail height: the least of a 9:16
     * height for the available width, the screen height less 140 dp, and 700 dp. At density 2, a
     * 400x800 dp screen and 32 px margins: margin 33 dp, available 367, 9:16 height 652, cap 660,
     * result 652 dp or 1304 px.
     */
    fun computePlayerWidth(): Int {
        val resources = view?.resources ?: return 0
        val density = resources.displayMetrics.density
        val screenWidthDp = resources.configuration.screenWidthDp // Width of device in DP
        val marginDp = ((resources.getDimensionPixelSize(R.dimen.social_videos_side_margin) * 2) / density + 1).toInt()
        val availableWidthDp = screenWidthDp - marginDp
        val videoHeightDp = availableWidthDp * 16 / 9 // Predicted video height if it takes up available width
        val availableHeightDp = resources.configuration.screenHeightDp - 140
        val finalWidthDp = min(min(availableHeightDp, videoHeightDp), 700)
        return (finalWidthDp * density).toInt()
    }

    private fun computeLeftSpacing(): Int {
        val resources = view?.resources ?: return 0
        // Centres a 9:16 frame of that height: with an 800 px screen and 1304 px, the frame is 733
        // px wide and the spacing is (800-733)/2-1 = 32.
        return (resources.displayMetrics.widthPixels - (playerWidth * 9.0 / 16).toInt()) / 2 - 1
    }

    val imageSize: Point?
        get() {
            val view = view
            val imageView = view?.findViewById<View>(R.id.socialVideoItem_image) ?: return null
            // Adds 2 px each way, the same padding createPlayer uses for the surface size.
            return Point(imageView.width + 2, imageView.height + 2)
        }

    /**
     * Passed to the player as a callback; the parent learns whether playback was active before the
     * player is deactivated and reset.
     */
    fun syncPlaybackState() {
        val mPlayer = player as? ResumablePlayer
        val isActive = mPlayer?.isActive() ?: false
        currentParentHolder?.moveToNext(isActive)
        if (isActive) {
            mPlayer?.deactivate()
        }
        mPlayer?.reset()
    }

    fun bindPlayer(isStarting: Boolean = false, fromAutoPlay: Boolean = false, forceRewind: Boolean = false) {
        // Try to bind the player
        val vm = this.vm ?: return
        val view = view ?: return
        val player = createPlayer(view) ?: return
        player.setVisibility(View.VISIBLE)
        // A start request leaves a player that is already playing untouched.
        if (player.isPlaying) {
            if (isStarting) return
        }
        val mPlayer = player as? ResumablePlayer
        if (fromAutoPlay || isStarting) {
            mPlayer?.setWatched(false)
        }
        if (forceRewind) {
            mPlayer?.rewind()
        }
        // A player holding another video starts this one with callbacks that pause the owner's
        // other players, run syncPlaybackState and do nothing; the same video only resumes.
        if (player.videoId != vm.data.id) {
            player.playVideo(
                vm.imaUrl,
                vm.analyticsConfig,
                vm.legacyAnalyticsConfig,
                vm.data,
                adProvider,
                analyticsProvider,
                { playerOwner.pauseOtherPlayers(videoId!!) },
                { syncPlaybackState() },
                {}
            )
        } else {
            mPlayer?.resumeVideo()
        }
    }

    override fun bind(vm: VideoVmi2) {
        super.bind(vm)
        // Sizes are refreshed on each bind so a reused holder matches the current configuration,
        // and an existing player gets the new spacing and surface size.
        playerWidth = computePlayerWidth()
        leftSpacing = computeLeftSpacing()
        player?.let { player ->
            player.leftSpacing = leftSpacing
            imageSize?.let { player.resize(it.x, it.y) }
        }
        val view = view ?: return
        val radius = view.resources.getDimension(R.dimen.cornerRadius)
        val imageView = view.findViewById<ImageView>(R.id.socialVideoItem_image)
        if (imageView != null) {
            imageView.setHeight(playerWidth)
            imageView.outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View?, outline: Outline?) {
                    if (outline != null) {
                        // The rectangle extends one radius below the view, so only the top corners
                        // appear rounded.
                        outline.setRoundRect(0, 0, view!!.width, view.height + radius.toInt(), radius)
                    }
                }
            }
            imageView.clipToOutline = true
            vm.imageUrl?.let {
                imageProvider.displayImage(it, imageView, placeholder = R.drawable.bg_social_video)
            }
        }
        view.findViewById<TextView>(R.id.socialVideoItem_length)?.apply {
            vm.length?.takeIf { it.hasContent() }?.let { text = it }
            updateTextView()
        }
        view.setDefaultDebounceClickListener {
            vm.playerCallback?.invoke()
            // wasPlaying is used to check if the view pagers was already playing
            var wasPlaying = false
            createPlayer(view)?.apply {
                (this as? ResumablePlayer)?.setWatched(false)
                wasPlaying = this.isPlaying
            }
            currentParentHolder?.scrollToItem(absoluteAdapterPosition, smooth = true)
            vm.trackModuleNavigation(analyticsProvider)
            // After 300 ms, giving the scroll time, the holder is refreshed and playback starts
            // only if the playing state seen at the click has not changed.
            view.postDelayed({
                playerOwner.refreshHolder(this)
                // Bind again when the playing state has not changed
                val playingUnchanged = (wasPlaying == createPlayer(view)?.isPlaying)
                if (playingUnchanged) {
                    bindPlayer(fromAutoPlay = true)
                }
            }, 300)
        }
        // Bind again shortly if the player is not ready yet
        createPlayer(view)
        playerOwner.refreshHolder(this)
        // An unready player is fetched and refreshed once more after 300 ms.
        if (player?.isReady == false) {
            view.postDelayed({
                createPlayer(view)
                playerOwner.refreshHolder(this)
            }, 300)
        }
    }

    @Synchronized
    fun restartPlayer(forceRewind: Boolean = false) {
        bindPlayer(isStarting = true, forceRewind = forceRewind)
    }

    /**
     * Tries to obtain the player for the item.
     */
    @Synchronized
    fun createPlayer(view: View): Player? {
        val imageView = view.findViewById<View>(R.id.socialVideoItem_image) ?: return null
        val surfaceSize = Point(imageView.width + 2, imageView.height + 2)
        // Requires a bound item with a non-null dataId; the spacing is copied onto whichever
        // player the owner returns.
        val mPlayer = playerOwner.getOrCreatePlayer(this, surfaceSize, videoId!!)
        player = mPlayer?.apply { leftSpacing = this@SocialVideoViewHolder.leftSpacing }
        return player
    }

    override fun onViewCreated(view: ViewGroup) {
        super.onViewCreated(view)
    }

    override val videoId: String? get() = vm?.dataId
    override val parentHolder: RecyclerView.ViewHolder? get() = parentHolderRef.get()
    override val viewHolder: RecyclerView.ViewHolder get() = this
    /**
     * Looks up the list inside the parent holder's view, so it is null once the weakly held parent
     * is gone.
     */
    override val recyclerView: RecyclerView? get() = parentHolderRef.get()?.itemView?.findViewById(R.id.socialVideos_recyclerView)
}
