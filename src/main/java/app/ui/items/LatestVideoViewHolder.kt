/*
 * Shows a latest-video section with a selected video on top and an up-next list below it. On first
 * bind, `bind` subscribes to selection and queue changes on the model. Each selection goes through
 * `onVideoItemChanged`, which either plays the video in place via `bindVideo` or shows a still
 * image with a play click via `bindFallbackVideo`. Players come from `playerOwner` through
 * `createPlayer`, keyed by `videoId`. The `player`/`videoId` pair tracks the current video and
 * `lastPlayer`/`lastVideoId` the previous one, so the previous one can be paused and released when
 * the new one plays. `onViewCreated` must fill the view fields before `bind` uses them.
 */
package app.ui.items

import android.annotation.SuppressLint
import android.graphics.Outline
import android.graphics.Point
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.feed.decor.BaseViewHolder
import util.runDelayed
import app.ads.AdProvider
import app.ads.ImageLoader
import app.ui.util.animateFadeIn
import app.ui.util.animateFadeOut
import app.ui.util.animateFadeOutThen
import app.ui.util.animateSlideIn
import app.player.PlayerOwner
import nz.co.obretor.news.AnalyticsTracker
import nz.co.obretor.news.R
import nz.co.obretor.news.ui.common.components.player.Player
import app.tasks2.nullIfEmpty
import ui.stickyheader.ItemSpacingDecoration
import ui.view.applyTextDefaults
import ui.view.setDefaultDebounceClickListener
import ui.view.showWithAnimation

class LatestVideoViewHolder(
    private val imageProvider: ImageLoader,
    private val analyticsProvider: AnalyticsTracker,
    private val playerOwner: PlayerOwner,
    private val adProvider: AdProvider,
    parent: ViewGroup
) : BaseViewHolder<ViewGroup, LatestVideoSectionVmi>(
    parent,
    R.layout.component_latest_video
), PlayerHost {

    /**
     * `player` is the current player, and `videoId` is the key under which `playerOwner` holds it.
     */
    override var player: Player? = null
    override var videoId: String? = null
    /**
     * These hold the previous player and id after a selection change, so `onPlay` and `onExit` can
     * pause and release them later.
     */
    private var lastPlayer: Player? = null
    private var lastVideoId: String? = null

    /**
     * This holder is its own view holder and reports no parent holder or recycler to `PlayerHost`
     * users.
     */
    override val viewHolder: RecyclerView.ViewHolder get() = this
    override val parentHolder: RecyclerView.ViewHolder? get() = null
    override val recyclerView: RecyclerView? get() = null

    /**
     * One adapter per holder, kept across binds; only its items are swapped.
     */
    private val upNextAdapter = FeedAdapter(imageProvider, analyticsProvider)
    private val slideOffset = 0f
    private val animationDuration = 500L

    //region Video Methods
    private var titleView: TextView? = null
    /**
     * These stay null until `onViewCreated` looks them up, so every use goes through a safe call.
     */
    private var lengthView: TextView? = null
    private var captionView: TextView? = null
    private var sourceView: TextView? = null
    private var imageView: ImageView? = null
    private var playButton: View? = null
    private var upNextRecycler: RecyclerView? = null
    private var upNextContainer: View? = null

    /**
     * Runs on every selection emission. The current pair is saved into the `last*` fields before
     * being cleared, so `videoId` points at the new model and the next `createPlayer` fetches a
     * player for it.
     */
    private fun onVideoItemChanged(
        parent: ViewGroup,
        vm: LatestVideoSectionVmi,
        video: Pair<Boolean, VideoVmi2>
    ) {
        val isDarkArticle = video.first
        val model = video.second

        lastPlayer = player
        lastVideoId = videoId

        videoId = model.dataId
        // With `player` cleared, the `isReady` check in `bindVideo` fails, so a player is attached
        // for the new id.
        player = null

        // When the pair's flag is true the new video plays in place. Otherwise the old player is
        // paused if it is playing and released before the image is shown.
        if (isDarkArticle) {
            parent.bindVideo(model)
        } else {
            if (lastPlayer?.isPlaying == true) lastPlayer?.pausePlayback()
            playerOwner.releasePlayer(lastVideoId)
            parent.bindFallbackVideo(model)
        }

        imageView?.contentDescription =
            parent.resources.getString(R.string.acc_video, model.length, model.caption)
        parent.contentDescription =
            parent.resources.getString(R.string.acc_latest_video, vm.title)

        // Text is set only when `nullIfEmpty` returns non-null; otherwise the text from an earlier
        // video stays.
        model.source?.let { source ->
            source.nullIfEmpty()?.let { sourceView?.text = it }
        }

        model.caption?.let { caption ->
            caption.nullIfEmpty()?.let { captionView?.text = it }
        }

        model.length.let { duration ->
            lengthView?.text = duration
            lengthView?.applyTextDefaults()
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun bind(vm: LatestVideoSectionVmi) {
        // same view model as before: rebind without subscribing again
        val isRecreate = this.vm == vm
        super.bind(vm)

        // On a rebind of a model whose `started` flag is set, the whole up-next list is refreshed
        // once and the flag is cleared.
        if (isRecreate && this.vm?.started == true) {
            upNextAdapter.notifyDataSetChanged()
            this.vm!!.started = false
        }

        // Returning here means a model without videos never registers selection or queue
        // listeners.
        if (!vm.hasVideos) {
            // hide when there are no videos
            view?.visibility = View.GONE
            return
        }
        view?.visibility = View.VISIBLE

        // Resizes an existing player to the image view's current width and height.
        player?.let { current ->
            getImageSize()?.let { size -> current.resize(size.x, size.y) }
        }

        // On a rebind, the subscriptions already exist. The holder is detached from `playerOwner`,
        // and `playStarted` decides whether the selection returns as a player or as an image.
        if (isRecreate) {
            playerOwner.detach(this)

            view?.let {
                vm.selected?.let { model ->

                    videoId = model.dataId

                    if (model.playStarted)
                        it.bindVideo(model)
                    else
                        it.bindFallbackVideo(model)
                }
            }

        } else {

            // First bind: subscribe to changes. The up-next container shows only when there are at
            // least two videos.
            view?.let { parent ->
                vm.subscribeSelection { video ->
                    onVideoItemChanged(parent, vm, video)
                }
                vm.subscribeQueue { items ->
                    onUpNextChanged(items)
                }
                upNextContainer?.showWithAnimation(vm.videos.size > 1)
            }

            upNextAdapter.items = vm.queue
        }
    }

    /**
     * `first` is the removed row and `second` the new list. With (0, four items), row 0 is removed
     * and row 3 is inserted at the end.
     */
    private fun onUpNextChanged(it: Pair<Int, List<VideoVmi2>>) {
        upNextAdapter.items = it.second
        upNextAdapter.notifyItemRemoved(it.first)
        upNextAdapter.notifyItemInserted(it.second.size - 1)
    }

    override fun onViewCreated(view: ViewGroup) {
        super.onViewCreated(view)

        titleView = view.findViewById(R.id.principle_video_title)
        lengthView = view.findViewById(R.id.principle_video_length)
        captionView = view.findViewById(R.id.principle_video_caption)
        sourceView = view.findViewById(R.id.principle_video_source)
        imageView = view.findViewById(R.id.principle_video_image)
        playButton = view.findViewById(R.id.principle_video_play)
        upNextRecycler = view.findViewById(R.id.upNext_recyclerView)
        upNextContainer = view.findViewById(R.id.upNext_container)

        // Existing decorations are removed from last to first so indices stay valid. A single
        // spacing decoration is then added, so repeated calls do not stack spacing.
        upNextRecycler?.apply {
            adapter = upNextAdapter
            // clear existing decorations before adding the spacing
            if (itemDecorationCount > 0) {
                for (i in itemDecorationCount - 1 downTo 0) {
                    try {
                        removeItemDecorationAt(i)
                    } catch (e: Exception) {
                    }
                }
            }
            addItemDecoration(
                ItemSpacingDecoration(
                    leftEdge = resources.getDimensionPixelSize(R.dimen.padding_16)
                )
            )
        }

        // Clips the image, and any player drawn in its place, to rounded corners.
        imageView?.apply {
            val radius = resources.getDimension(R.dimen.video_player_corner_radius)
            outlineProvider = RoundedOutlineProvider(radius)
            clipToOutline = true
        }
    }

    /**
     * Marks `playStarted` so a later rebind restores the player. If the play button is fully
     * visible, the button and length fade out first. Then the player is attached and the image
     * hidden. `INVISIBLE` keeps its layout size, and removing the click listener stops the
     * fallback click from firing again.
     */
    fun View.bindVideo(b: VideoVmi2) {
        b.playStarted = true

        vm?.title?.let { titleView?.text = it }
        titleView?.applyTextDefaults()

        b.caption?.let { it.nullIfEmpty()?.let { captionView?.text = it } }
        b.source?.let { it.nullIfEmpty()?.let { sourceView?.text = it } }

        if (player?.isReady != true) {
            // animate add player
            if (playButton?.alpha == 1f) {
                playButton?.animateFadeOut(animationDuration)

                // animate default view away
                lengthView?.animateFadeOutThen(animationDuration, slideOffset) {
                    // wait until all animations are finished
                    imageView?.apply {

                        attachPlayer(this, b)

                        visibility = View.INVISIBLE
                        setOnClickListener(null)
                    }
                }
            } else
                imageView?.let { image -> attachPlayer(image, b) }
        }
    }

    private fun attachPlayer(
        v: View,
        b: VideoVmi2
    ) {
        // A new playback starts when `playerOwner` holds no player for this id or the current
        // player shows another video; otherwise the existing player is reused.
        if (!playerOwner.hasPlayer(b.data.id) || player?.videoId != b.data.id) {
            createPlayer(v)?.playVideo(
                adUrl = b.imaUrl,
                analyticsConfig = b.analyticsConfig,
                playbackAnalyticsConfig = b.legacyAnalyticsConfig,
                videoItem = b.data,
                adProvider = adProvider,
                analyticsProvider = analyticsProvider,
                onExit = {
                    playerOwner.releasePlayer(videoId!!)
                    //if another video started playing. let him reclaim
                    if (lastVideoId != videoId)
                        playerOwner.releasePlayer(lastVideoId)
                },
                onComplete = { vm?.selectNext() },
                onPlay = {
                    lastPlayer?.let {
                        // On the first play after a switch, a different previous player is paused
                        // and its id released. Clearing `lastPlayer` makes this run once.
                        if (lastPlayer != player) {
                            lastPlayer?.pausePlayback()
                            if (lastVideoId != videoId) playerOwner.releasePlayer(lastVideoId)
                        }
                        lastPlayer = null
                    }

                    // acquire the player now and once more after a short delay
                    imageView?.let { createPlayer(it) }
                    runDelayed(300L) { imageView?.let { createPlayer(it) } }
                }
            )
        } else {
            // Reuse path: a player that was playing before resumes, and its flag is reset.
            val current = createPlayer(v)
            if (current != null && current.wasPlaying) {
                player?.resumeVideo()
                current.wasPlaying = false
            }
        }

        // While the previous player still plays, the new one is paused; the hand-off happens in
        // `onPlay`.
        if (lastPlayer?.isPlaying == true) player?.pausePlayback()
    }

    /**
     * Shows the still image for the video. Fields are set only when values are non-empty. The play
     * button and length come back if `bindVideo` had faded them to alpha 0. A click records the
     * play and switches to `bindVideo`.
     */
    fun View.bindFallbackVideo(b: VideoVmi2) {

        vm?.title?.let {
            findViewById<TextView?>(R.id.principle_video_title)?.text = it
        }
        findViewById<TextView?>(R.id.principle_video_title)?.applyTextDefaults()

        imageView?.apply {

            visibility = View.VISIBLE

            imageProvider.displayImage(
                b.imageUrl,
                this
            )
        }

        b.caption?.let {
            val v = it.nullIfEmpty()
            if (v != null)
                findViewById<TextView?>(R.id.principle_video_caption)?.text = v
        }

        b.source?.let {
            val source = it.nullIfEmpty()
            if (source != null)
                findViewById<TextView?>(R.id.principle_video_source)?.text = source
        }

        // Alpha 0 means an earlier `bindVideo` faded these out.
        if (playButton?.alpha == 0f) {
            lengthView?.animateSlideIn(duration = animationDuration, slideOffset = -slideOffset)
            playButton?.animateFadeIn(duration = animationDuration)
        }

        imageView?.let {
            it.setDefaultDebounceClickListener {
                trackVideoPlay(b, analyticsProvider)
                bindVideo(b)
            }
        }
    }

    /**
     * Without a `videoId`, the current player is returned unchanged. Otherwise the player is
     * fetched from `playerOwner` at the view's current size, and the holder is detached right
     * after.
     */
    @Synchronized
    fun createPlayer(view: View): Player? {
        videoId ?: return player
        player = playerOwner.getOrCreatePlayer(
            this,
            Point(view.width, view.height),
            videoId!!
        )
        playerOwner.detach(this)
        return player
    }

    /**
     * The size is 0×0 before layout, and null when the image view is missing.
     */
    fun getImageSize(): Point? {
        return imageView?.let { Point(it.width, it.height) }
    }
    //endregion Video Methods

    class RoundedOutlineProvider(private val radius: Float) : ViewOutlineProvider() {
        /**
         * Rounds the whole view bounds with the given radius; a null view leaves the outline
         * untouched.
         */
        override fun getOutline(view: View?, outline: Outline?) {
            view ?: return
            outline?.setRoundRect(
                0,
                0,
                view.width,
                view.height,
                radius
            )
        }
    }
}
