/*
 * Binds a section of in-depth stories. The first InDepthStoryVmi becomes a hero with image,
 * heading and summary, all opening the story through one debounced listener. The rest go to a
 * horizontal carousel backed by a SectionAdapter whose rows come from viewHolderFactory.
 * onViewCreated must run before bind: it looks up the views and wires the layout manager, snap
 * helper and adapter that bind then fills. The selected carousel index is written to and read back
 * from the SummaryRepository under "InDepthStories", so a rebound section returns to the last
 * selected page.
 */
package app.ui.items

import android.annotation.SuppressLint
import android.graphics.Outline
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.TextView
import androidx.annotation.NonNull
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import app.ads.ImageLoader
import debounce.Debounce.DebounceClickListener
import app.content.SummaryRepository
import app.feed.decor.BaseViewHolder
import app.feed.decor.DarkThemeAware
import app.feed.decor.ViewHolderFactory
import adapters.SectionAdapter
import app.feed.diff.ListUpdater
import com.google.android.gms.common.util.DeviceProperties
import nz.co.obretor.news.R
import nz.co.obretor.news.ui.common.components.util.SelectorLinearLayoutManager
import ui.view.showWithAnimation
import ui.view.updateVisibility

class InDepthHomeViewHolder(
    private val imageProvider: ImageLoader,
    private val analytics: SummaryRepository?,
    private val viewHolderFactory: ViewHolderFactory,
    parent: ViewGroup
) : BaseViewHolder<ViewGroup, InDepthStoriesVmi>(parent, layoutResId = R.layout.component_in_depth), DarkThemeAware,
    ListUpdater<InDepthStoriesVmi> {

    /**
     * These stay null until onViewCreated finds them, and every use in bind goes through a safe
     * call, so binding earlier changes nothing on screen.
     */
    private var recyclerView: RecyclerView? = null
    private var latestImageView: AppCompatImageView? = null
    private var shadowImageView: AppCompatImageView? = null
    private var backgroundView: View? = null
    private var latestHeadingView: AppCompatTextView? = null
    private var latestBodyView: AppCompatTextView? = null
    private var snapHelper: SnapHelper? = null

    /**
     * Created once per holder and shared by every bind; each bind replaces its items with the
     * stories after the hero.
     */
    private val adapter: SectionAdapter =
        SectionAdapter { viewParent, viewType ->
            viewHolderFactory.createViewHolder(viewParent, viewType)
        }

    /**
     * Receives the position the layout manager reports as selected and hands it to onPageChanged,
     * which stores it.
     */
    private val itemSelectionListener = object : SelectorLinearLayoutManager.SelectionListener {
        override fun onPositionSelected(position: Int) {
            onPageChanged(position)
        }
    }

    /**
     * Falls back to light when no view model has been bound yet.
     */
    override val isDark: Boolean
        get() = vm?.isDarkTheme ?: false

    /**
     * Forces every carousel row to rebind after the orientation changes.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onOrientationChanged() {
        super.onOrientationChanged()
        (view as? ViewGroup)?.let {
            it.findViewById<RecyclerView>(R.id.indepth_recyclerView)?.adapter?.notifyDataSetChanged()
        }
    }

    override fun onViewCreated(view: ViewGroup) {
        super.onViewCreated(view)
        latestImageView = view.findViewById(R.id.indepth_latest_imageview)
        shadowImageView = view.findViewById(R.id.indepth_shadow)
        backgroundView = view.findViewById(R.id.indepth_background)
        latestHeadingView = view.findViewById(R.id.indepth_latest_heading)
        latestBodyView = view.findViewById(R.id.indepth_latest_body)

        recyclerView = view.findViewById(R.id.indepth_recyclerView)
        recyclerView?.apply {
            val horizontalLayoutManager = SelectorLinearLayoutManager(this.context, RecyclerView.HORIZONTAL, false).apply {
                // Leaves itemSelectionListener as the only selection listener on the manager.
                clearListeners()
                addListener(itemSelectionListener)
            }
            layoutManager = horizontalLayoutManager

            // Wide screens page one item at a time with PagerSnapHelper; other screens use
            // StartAlignedSnapHelper, which lines the snapped item up with the start padding.
            snapHelper = if (resources.getBoolean(R.bool.is_wide_screen)) PagerSnapHelper() else StartAlignedSnapHelper()
            snapHelper?.attachToRecyclerView(this)

            adapter = this@InDepthHomeViewHolder.adapter
            // Lets rows draw inside the list padding, so items scrolled under the padding stay
            // visible.
            clipToPadding = false
        }
    }

    /**
     * Stores an index only when it falls inside the carousel, which excludes the hero. With 3
     * carousel items, positions 0 to 2 are saved, while -1 or 3 are dropped.
     */
    private fun onPageChanged(position: Int) {
        val adapterItemsCount = recyclerView?.adapter?.itemCount ?: 0
        if (position >= 0 && adapterItemsCount > 0 && position < adapterItemsCount) {
            analytics?.setCarouselStoryIndex(position, "InDepthStories")
        }
    }

    override fun bind(vm: InDepthStoriesVmi) {
        super.bind(vm)
        this@InDepthHomeViewHolder.vm = vm

        // Only InDepthStoryVmi entries count. With 4 of them, the first is the hero and the other
        // 3 fill the carousel.
        val inDepthItems = vm.items.filterIsInstance<InDepthStoryVmi>()

        if (inDepthItems.isEmpty()) {
            (view as? ViewGroup)?.let {
                it.visibility = View.GONE
            }
        } else {
            (view as? ViewGroup)?.visibility = View.VISIBLE
            inDepthItems.firstOrNull()?.let { item ->
                latestImageView?.showWithAnimation(item.resizedImageUrls2 != null)

                // The image, heading and body all share this one listener, so taps on any of them
                // fall under the single "inDepthHero" debounce. A null story id is passed on as an
                // empty string.
                val onClickListener = DebounceClickListener("inDepthHero", 300) {
                    item.onClickListener.openStory(
                        item.storyId2.orEmpty(),
                        item.isVideoLead2,
                        item.additional
                    )
                }
                // Without image URLs, only the visibility animation above touches the image, and
                // its outline, click listener, shadow and background are left as they were.
                if (item.resizedImageUrls2 != null) {
                    latestImageView?.apply {
                        val isTablet = DeviceProperties.isTablet(resources)
                        // On phones the rounded rectangle is drawn one radius wider than the view,
                        // which pushes its right-hand corners outside the clip. With radius 16 and
                        // width 300, the rect spans 0 to 316, so only the left corners look
                        // rounded; on tablets all four corners show.
                        outlineProvider = object : ViewOutlineProvider() {
                            override fun getOutline(view: View?, outline: Outline?) {
                                val radius = context.resources.getDimensionPixelSize(R.dimen.cornerRadius)
                                outline?.setRoundRect(0, 0, view!!.width + (if (isTablet) 0 else radius), view.height, radius.toFloat())
                            }
                        }
                        clipToOutline = true

                        val triedRatio =
                            TypedValue().apply { resources.getValue(R.dimen.in_depth_image_ratio_hero, this, true) }.float
                        // Wide ratios use the 16:9 crop, narrower ones the 4:3 crop
                        val imageUrl =
                            if (triedRatio > 1.34) item.resizedImageUrls2?.landscape16by9 else item.resizedImageUrls2?.landscape4by3
                        imageProvider.displayImage(
                            imageUrl,
                            this,
                            fallback = R.drawable.outline_in_depth_image
                        )

                        setOnClickListener(onClickListener)

                        // Only tablets swap in the wide shadow; elsewhere the shadow keeps
                        // whatever drawable it already has.
                        if (isTablet) shadowImageView?.setImageResource(R.drawable.in_depth_shadow_wide)
                        backgroundView?.visibility = View.VISIBLE
                    }
                }

                // A null headline becomes an empty string before HTML parsing, and bindText
                // returns the view so the click listener can be chained on.
                latestHeadingView?.bindText(
                    HtmlCompat.fromHtml(
                        item.content.headline ?: "",
                        HtmlCompat.FROM_HTML_MODE_LEGACY
                    )
                )?.setOnClickListener(onClickListener)
                latestBodyView?.bindText(HtmlCompat.fromHtml(item.summary ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY))
                    ?.setOnClickListener(onClickListener)
            }

            // The carousel shows only when stories remain after the hero. With a single story it
            // is hidden and its adapter keeps whatever items it had before.
            recyclerView?.visibility = if (inDepthItems.size > 1) View.VISIBLE else View.GONE
            if (inDepthItems.size > 1) {
                adapter.setItems(inDepthItems.subList(1, inDepthItems.size))
                // Restores the saved index, or 0 without a repository. An exception from scrolling
                // resets it to 0. onPageChanged then saves it again, and its range check drops an
                // index such as 5 when only 3 carousel items exist.
                var carouselScrollIndex = analytics?.getCarouselStoryIndex("InDepthStories") ?: 0
                try {
                    recyclerView?.scrollToPosition(carouselScrollIndex)
                } catch (e: Exception) {
                    // Fall back to the first story when scrolling fails
                    carouselScrollIndex = 0
                }
                onPageChanged(carouselScrollIndex)
            }
        }

    }

    /**
     * Sets the text, with null shown as empty, and calls updateVisibility on the view. Returning
     * the receiver lets callers chain further calls.
     */
    private fun TextView.bindText(text: CharSequence?): TextView = apply {
        this.text = text ?: ""
        updateVisibility()
    }

    companion object {
        /**
         * Snaps carousel items to the start padding rather than the centre, and a fling moves at
         * most one position from the current snap view.
         */
        class StartAlignedSnapHelper : PagerSnapHelper() {

            /**
             * Built from the first layout manager passed in and reused for every later call.
             */
            private var horizontalHelper: OrientationHelper? = null

            /**
             * Despite its name, this picks the start-aligned candidate. The first visible item is
             * chosen unless less than half of it shows: an item 200 wide whose decorated end is at
             * 80 gives way to the next one. When the first item is mostly visible but the last
             * item is fully visible, the last item is returned instead. The neighbouring view can
             * be null if it is not laid out.
             */
            private fun findCenterView(
                layoutManager: LinearLayoutManager,
                helper: OrientationHelper
            ): View? {
                val firstChild = layoutManager.findFirstVisibleItemPosition()
                val lastChild = layoutManager.findLastCompletelyVisibleItemPosition()
                val lastPosition = layoutManager.itemCount - 1
                if (firstChild == RecyclerView.NO_POSITION) {
                    return null
                }
                var view: View? = layoutManager.findViewByPosition(firstChild)
                if (helper.getDecoratedEnd(view) < helper.getDecoratedMeasurement(view) / 2) {
                    view = layoutManager.findViewByPosition(firstChild + 1)
                } else if (lastChild == lastPosition) {
                    view = layoutManager.findViewByPosition(lastPosition)
                }
                return view
            }

            /**
             * Aligns the target view with the start padding of the list.
             */
            private fun distanceToStart(targetView: View, helper: OrientationHelper): Int {
                // An item whose decorated start is at 40 in a list with 16 start padding needs a
                // scroll of 24; a negative result scrolls back.
                return helper.getDecoratedStart(targetView) - helper.startAfterPadding
            }

            override fun calculateDistanceToFinalSnap(
                layoutManager: RecyclerView.LayoutManager,
                targetView: View
            ): IntArray? {
                // Only the x offset is set, since the carousel scrolls horizontally.
                val out = IntArray(2)
                out[0] = distanceToStart(targetView, getHorizontalHelper(layoutManager))
                out[1] = 0
                return out
            }

            /**
             * A null or non-linear layout manager makes the cast throw.
             */
            override fun findSnapView(layoutManager: RecyclerView.LayoutManager?): View? {
                return findCenterView(
                    layoutManager as LinearLayoutManager,
                    getHorizontalHelper(layoutManager as RecyclerView.LayoutManager)
                )
            }


            override fun findTargetSnapPosition(
                layoutManager: RecyclerView.LayoutManager,
                velocityX: Int,
                velocityY: Int
            ): Int {
                // If there's no snap view we can't do much.
                val centerView = findSnapView(layoutManager) ?: return RecyclerView.NO_POSITION

                // A negative x velocity goes back one position, and any other value, including 0,
                // goes forward one. The result is clamped, so with 5 items, position 0 stays at 0
                // and position 4 stays at 4.
                val position = layoutManager.getPosition(centerView)
                var targetPosition = RecyclerView.NO_POSITION
                if (velocityX < 0) {
                    targetPosition = (position - 1).coerceAtLeast(0)
                } else {
                    targetPosition = (position + 1).coerceAtMost(layoutManager.itemCount - 1)
                }
                return targetPosition
            }

            @NonNull
            private fun getHorizontalHelper(
                @NonNull layoutManager: RecyclerView.LayoutManager
            ): OrientationHelper {
                // Created lazily on first use, and the `!!` that follows relies on this
                // assignment.
                if (horizontalHelper == null) {
                    horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager)
                }

                return horizontalHelper!!
            }
        }
    }
}
