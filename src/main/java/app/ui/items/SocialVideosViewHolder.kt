/*
 * Binds a horizontal carousel of social videos inside a feed row, and shows the selected video's
 * caption, description and tags below it. The custom layout manager reports snap selections to
 * snapListener, which moves the selection through setPosition. scrollToItem, moveToNext and
 * selectPosition move it in code. isAutoScroll gates onParentScroll, so playback starts once and
 * then waits until bind or onDetached turns it back on, and only when the carousel is more than
 * 90% visible. The player owner hears about inner scrolls and binds, and is asked to pause other
 * players when the selection changes.
 */
package app.ui.items

import android.animation.LayoutTransition
import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import app.ads.AdProvider
import app.ads.ImageLoader
import app.feed.decor.BaseViewHolder
import app.news.tags.TagView
import app.ui.bindings.SocialVideosBinding
import com.google.android.flexbox.FlexboxLayout
import nz.co.obretor.news.AnalyticsTracker
import nz.co.obretor.news.R
import nz.co.obretor.news.ui.common.components.player.ResumablePlayer
import nz.co.obretor.news.ui.common.components.util.SelectorLinearLayoutManager
import nz.co.obretor.news.ui.section.SectionFragment
import app.player.PlayerOwner
import java.lang.ref.WeakReference
import util.DelayedRunner
import ui.view.getLocationInWindow
import ui.view.isNotNullOrBlank
import ui.view.clampLines as orientationSafeEllipsize

class SocialVideosViewHolder(
    imageProvider: ImageLoader,
    analyticsProvider: AnalyticsTracker,
    private val playerOwner: PlayerOwner,
    adProvider: AdProvider,
    parent: ViewGroup
) : BaseViewHolder<ViewGroup, SocialVideoSectionVmi>(parent, R.layout.component_social_videos) {

    /**
     * Set in onViewCreated. Every use goes through a safe call, so binding work done before then
     * is skipped.
     */
    private var binding: SocialVideosBinding? = null
    /**
     * The adapter receives this holder only through a WeakReference.
     */
    private val adapter: SocialVideosAdapter = SocialVideosAdapter(
        imageProvider,
        analyticsProvider,
        playerOwner,
        adProvider,
        WeakReference(this)
    )
    /**
     * Replaced on every bind. The old helper is detached first, so two helpers never act on the
     * same RecyclerView.
     */
    private var snapHelper: SnapHelper? = null
    /**
     * Created on each bind and reused by scrollToItem for smooth scrolls, which align the target
     * to the start edge.
     */
    private var smoothScroller: LinearSmoothScroller? = null
    /**
     * Index into adapter.videos of the selected video. It is not reset in bind, so a rebind
     * scrolls back to the last selection.
     */
    var currentPosition = 0
        private set
    /**
     * True means the next qualifying onParentScroll may start playback. It is set on bind, cleared
     * once playback is started, and restored by onDetached if a video was playing.
     */
    var isAutoScroll = true
        private set

    private var tagsLayout: FlexboxLayout? = null
    private var captionView: TextView? = null
    private var descriptionView: TextView? = null

    override fun onViewCreated(view: ViewGroup) {
        super.onViewCreated(view)
        binding = SocialVideosBinding.bind(view)
        binding?.recyclerView?.let { rv ->
            val linearLayoutManager = SelectorLinearLayoutManager(rv.context, LinearLayoutManager.HORIZONTAL, false)
            // Clearing first leaves snapListener as the only receiver of selections, even if the
            // manager is reused.
            linearLayoutManager.clearListeners()
            linearLayoutManager.addListener(snapListener)
            rv.layoutManager = linearLayoutManager
            // Keeps up to 10 social video holders in the pool for that view type.
            rv.recycledViewPool.setMaxRecycledViews(R.id.viewType_video_social, 10)
            rv.adapter = adapter
            rv.clipToPadding = false
            rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                private var scrollState = 0
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    scrollState = newState
                }

                // Every inner scroll tick reports this holder to the player owner. Any exception
                // it throws is ignored so scrolling continues.
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    try {
                        playerOwner.onParentHolderRecycled(this@SocialVideosViewHolder)
                    } catch (e: Exception) {
                    }
                }
            })
        }
        tagsLayout = view.findViewById(R.id.socialVideos_tags)
        captionView = view.findViewById(R.id.socialVideos_video_caption)
        descriptionView = view.findViewById(R.id.socialVideos_video_description)
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun bind(vm: SocialVideoSectionVmi) {
        // Reset before super.bind, so each fresh bind allows one auto-start.
        isAutoScroll = true
        super.bind(vm)
        // With no videos the row is hidden and the adapter keeps its previous list.
        if (!vm.hasVideos) {
            itemView?.visibility = View.GONE
            return
        } else {
            itemView?.run {
                visibility = View.VISIBLE
                binding?.recyclerView?.run {
                    smoothScroller = StartSnapScroller(context)
                    snapHelper?.attachToRecyclerView(null)
                    // Wide screens page one screen at a time. Other screens use
                    // CenterCardDecoration as the snap helper.
                    snapHelper = if (resources.getBoolean(R.bool.is_wide_screen)) PagerSnapHelper() else CenterCardDecoration()
                    snapHelper?.attachToRecyclerView(this)
                }
                val title = vm.title
                // A null title leaves whatever text the recycled view already shows.
                if (title != null) {
                    binding?.title?.text = title
                }
                binding?.title?.orientationSafeEllipsize()
            }
        }
        adapter.updateVideos(vm.videos)
        try {
            // Restores the retained currentPosition after the new list is in place, then tells the
            // owner so it can re-evaluate players.
            binding?.recyclerView?.scrollToPosition(currentPosition)
            playerOwner.onParentHolderRecycled(this)
        } catch (e: Exception) {
        }
        // Shows the details of the item the view model already marks as selected.
        vm.selectedItem?.let { bindDetails(it) }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun onDetached() {
        // The player state is read before notifyDataSetChanged rebinds the children, because the
        // rebind may replace the holder at this position.
        val holder = binding?.recyclerView?.findViewHolderForAdapterPosition(currentPosition)
        val player = (holder as? SocialVideoViewHolder)?.player as? ResumablePlayer
        val wasPlaying = player?.wasPlaying == true
        binding?.recyclerView?.adapter?.notifyDataSetChanged()
        // A user pause turns auto-start off and clears wasPlaying, so the video stays paused when
        // the row returns.
        if (player?.isPausedByUser() == true) {
            isAutoScroll = false
            player.wasPlaying = false
            return
        }
        // For example, if playback already started (isAutoScroll false) and the player was
        // playing, this becomes true and the next parent scroll restarts it. The delayed step
        // repeats this and asks the section fragment to refresh visible videos.
        isAutoScroll = isAutoScroll || wasPlaying
        DelayedRunner.postDelayed(500L) {
            isAutoScroll = isAutoScroll || wasPlaying
            (playerOwner as? SectionFragment)?.updateVisibleVideos()
        }
    }

    @Synchronized
    fun onParentScroll(parentRecyclerView: RecyclerView) {
        if (!isAutoScroll) return
        if (!isMostlyVisible(parentRecyclerView)) return
        itemView?.let { itemView ->
            itemView.findViewById<RecyclerView>(R.id.socialVideos_recyclerView)?.let {
                // Picks the first fully visible card, else the first partly visible one (cards
                // wider than the viewport), else 0.
                var firstCompletelyVisible = (it.layoutManager as? SelectorLinearLayoutManager)?.findFirstCompletelyVisibleItemPosition() ?: -1
                if (firstCompletelyVisible == -1) {
                    firstCompletelyVisible = (it.layoutManager as? SelectorLinearLayoutManager)?.findFirstVisibleItemPosition() ?: -1
                }
                if (firstCompletelyVisible == -1) firstCompletelyVisible = 0
                // Cleared before starting, so later parent scroll events do not restart playback.
                isAutoScroll = false
                adapter.startPlayback(firstCompletelyVisible)
            }
        }
    }

    /**
     * Measures the share of the carousel's height that lies between the window top and the
     * parent's bottom. For example, with a height of 400 and a top of -50, the share is 350/400 =
     * 0.875, which returns false.
     */
    private fun isMostlyVisible(parentRecyclerView: RecyclerView): Boolean {
        val recyclerView = itemView?.findViewById<RecyclerView>(R.id.socialVideos_recyclerView) ?: return false
        val top = recyclerView.getLocationInWindow().y
        val height = recyclerView.height.toFloat()
        val visibility = if (top < 0) {
            (top + height) / height
        } else if (top + height > parentRecyclerView.bottom) {
            (parentRecyclerView.bottom - top).toFloat() / height
        } else {
            1f
        }
        // Strictly greater. A card exactly 90% visible, such as 360 of 400 px, does not count.
        return visibility > 0.9
    }

    private val snapListener = object : SelectorLinearLayoutManager.SelectionListener {
        override fun onPositionSelected(position: Int) {
            // Positions outside the list are ignored.
            if (position >= 0 && position < adapter.videos.size) {
                val firstCompletelyVisible = (binding?.recyclerView?.layoutManager as? LinearLayoutManager)?.findFirstCompletelyVisibleItemPosition() ?: -1
                val lastCompletelyVisible = (binding?.recyclerView?.layoutManager as? LinearLayoutManager)?.findLastCompletelyVisibleItemPosition() ?: -1
                // While the current selection is still fully on screen, a snap does not change it.
                // For example, with cards 2 to 3 fully visible and currentPosition 2, nothing
                // happens.
                if (firstCompletelyVisible <= currentPosition && currentPosition <= lastCompletelyVisible) {
                    return
                }
                setPosition(position, true)
            }
        }
    }

    /**
     * Scrolls only when the target is not fully visible. The snap helper is detached for the
     * scroll call and reattached afterwards. The target is then selected in either case.
     */
    fun scrollToItem(position: Int, smooth: Boolean = true, resnap: Boolean = false) {
        itemView?.let { itemView ->
            itemView.findViewById<RecyclerView>(R.id.socialVideos_recyclerView)?.let { rv ->
                val firstCompletelyVisible = (rv.layoutManager as? LinearLayoutManager)?.findFirstCompletelyVisibleItemPosition() ?: -1
                val lastCompletelyVisible = (rv.layoutManager as? LinearLayoutManager)?.findLastCompletelyVisibleItemPosition() ?: -1
                if (firstCompletelyVisible > position || position > lastCompletelyVisible) {
                    snapHelper?.attachToRecyclerView(null)
                    try {
                        if (smooth) {
                            smoothScroller?.targetPosition = position
                            (rv.layoutManager as? LinearLayoutManager)?.startSmoothScroll(smoothScroller)
                        } else {
                            rv.scrollToPosition(position)
                        }
                    } catch (e: Exception) {
                    }
                    snapHelper?.attachToRecyclerView(rv)
                }
            }
        }
        selectPosition(position)
    }

    /**
     * Changes the selection without starting playback. Out-of-range or unchanged positions are
     * ignored.
     */
    internal fun selectPosition(position: Int) {
        if (position < 0 || position >= adapter.videos.size) return
        if (position == currentPosition) return
        currentPosition = position
        val video = adapter.videos[position]
        // If the view model already holds this video, details are not rebound and no pause is
        // requested.
        if (vm?.selectedItem != video) {
            vm?.selectedItem = video
            bindDetails(video)
            // Calls pauseOtherPlayers with the selected video's id once for each other entry whose
            // dataId differs.
            adapter.videos.forEachIndexed { index, vm ->
                if (index != position && vm.dataId != video.dataId) {
                    playerOwner.pauseOtherPlayers(video.dataId)
                }
            }
        }
    }

    /**
     * Returns false at the end of the list. For example, with 5 videos and currentPosition 4 the
     * target 5 is not below 5. scrollToItem always scrolls smoothly and selects the target. The
     * smooth flag only reaches playNext, and the final selectPosition returns early.
     */
    internal fun moveToNext(smooth: Boolean): Boolean {
        val position = currentPosition + 1
        if (adapter.videos.size > position) {
            val vm = adapter.videos[position]
            scrollToItem(position)
            itemView?.let {
                it.findViewById<RecyclerView>(R.id.socialVideos_recyclerView)?.let {
                    adapter.playNext(position, smooth)
                }
            }
            selectPosition(position)
            return true
        }
        return false
    }

    /**
     * Like selectPosition, but when smooth is true it also starts playback at the position. It
     * then asks for a pause once for every other index, without comparing dataIds.
     */
    private fun setPosition(position: Int, smooth: Boolean) {
        if (position < 0 || position >= adapter.videos.size) return
        if (position == currentPosition) return
        currentPosition = position
        val video = adapter.videos[position]
        if (vm?.selectedItem != video) {
            vm?.selectedItem = video
            bindDetails(video)
            if (smooth) {
                adapter.startPlayback(position)
                adapter.videos.forEachIndexed { index, vm ->
                    if (index != position) {
                        playerOwner.pauseOtherPlayers(video.dataId)
                    }
                }
            }
        }
    }

    private fun bindDetails(video: VideoVmi2) {
        captionView?.let {
            // Enables CHANGING transitions on the caption's grandparent, so height changes from
            // new text animate.
            val transitionsContainer = it.parent?.parent as? ViewGroup
            transitionsContainer?.layoutTransition?.enableTransitionType(LayoutTransition.CHANGING)
        }
        captionView?.run {
            text = video.caption
            orientationSafeEllipsize()
        }
        descriptionView?.run {
            text = video.description
            orientationSafeEllipsize()
        }

        tagsLayout?.let { tagsLayout ->
            val tags = video.tags.orEmpty().filter { it.text.isNotNullOrBlank() }
            tagsLayout.removeAllViews()
            tags.forEach {
                tagsLayout.addView(TagView.create(it, tagsLayout.context))
            }
            tagsLayout.visibility = if (tags.isEmpty()) View.GONE else View.VISIBLE
        }
    }

    /**
     * Aligns the target item's start edge with the start of the RecyclerView when scrolling to it.
     */
    class StartSnapScroller(context: Context?) : LinearSmoothScroller(context) {
        override fun getHorizontalSnapPreference(): Int {
            return SNAP_TO_START
        }
    }
}
