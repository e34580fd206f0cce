/*
 * Shows a swipeable image gallery with a page caption for a StoryGalleryVmi. onViewCreated wires a
 * horizontal RecyclerView with snapping pages, a GalleryAdapter and a selection listener. bind
 * then hands the model's items to the adapter, restores the saved page from SummaryRepository and
 * calls updatePage. updatePage runs from bind and from each page selection: it saves the index,
 * rewrites the caption and content description, and reports the page to analytics.
 */
package app.ui.gallery

import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import app.ads.ImageLoader
import app.content.SummaryRepository
import app.feed.decor.BaseViewHolder
import app.feed.decor.GalleryClickListener
import nz.co.obretor.news.AnalyticsTracker
import nz.co.obretor.news.R
import nz.co.obretor.news.ui.common.components.util.SelectorLinearLayoutManager
import app.ui.util.buildCaption
import ui.view.applyTextDefaults
import ui.view.show

class GalleryViewHolder(
    analyticsProvider: AnalyticsTracker,
    summaryRepository: SummaryRepository?,
    imageProvider: ImageLoader,
    parent: ViewGroup
) : BaseViewHolder<ViewGroup, StoryGalleryVmi>(parent, R.layout.component_gallery) {
    private var captionView: AppCompatTextView? = null
    /**
     * Forwards each position the layout manager selects to updatePage, so swiping saves the page
     * and refreshes the caption.
     */
    private val pageListener: SelectorLinearLayoutManager.SelectionListener
    private var recyclerView: RecyclerView? = null
    private val analyticsProvider: AnalyticsTracker = analyticsProvider
    private val imageProvider: ImageLoader = imageProvider
    private val summaryRepository: SummaryRepository? = summaryRepository

    init {
        pageListener = object : SelectorLinearLayoutManager.SelectionListener {
            public override fun onPositionSelected(item: Int) {
                updatePage(item)
            }

        }
    }


    /**
     * Acts only when index lies within the adapter's item count and a model is bound; with no
     * RecyclerView the count is 0 and nothing happens. For index 2 of 5, the caption string gets
     * "3", "5" and the built caption, while index 5 of 5 is skipped.
     */
    private fun updatePage(index: Int) {
        val totalItems = this.recyclerView?.getAdapter()?.itemCount ?: 0

        if (index >= 0 && totalItems > 0 && index < totalItems) {
            val viewModel = vm
            if (viewModel != null) {
                if (this.summaryRepository != null) {
                    // Stores the page under the model id, which bind reads back to restore the
                    // page after rebinding.
                    this.summaryRepository.setGalleryImageIndex(index, viewModel.id)
                }
                val itemSize = viewModel.items.size
                val content =
                    viewModel.items.getOrNull(index)?.content
                if (content != null) {
                    val caption = this.itemView.getResources().buildCaption(
                        content.caption,
                        content.source
                    )
                    // Accessibility text uses the plain caption, without the page counter.
                    view?.setContentDescription(caption)
                    val captionViewLocal = this.captionView
                    if (captionViewLocal != null) {
                        captionViewLocal.setText(
                            HtmlCompat.fromHtml(
                                this.itemView.getResources().getString(
                                    R.string.gallery_image_caption,
                                    (index.toInt() + 1).toString(),
                                    totalItems.toString(),
                                    caption
                                ), 0
                            )
                        )
                        captionViewLocal.applyTextDefaults()
                    }

                    // Sent on every page selection and on every bind, so restoring a page after
                    // rebinding also tracks it.
                    this.analyticsProvider.trackGalleryImage(
                        viewModel.caption,
                        content.imageUrl,
                        content.source,
                        index,
                        itemSize,
                        false,
                        viewModel.articleTitle,
                        viewModel.environment,
                        viewModel.screenId
                    )
                }
            }
        }
    }

    public override fun onViewCreated(view: ViewGroup) {
        super.onViewCreated(view)
        val recyclerView =
            view.findViewById(R.id.gallery_recyclerView) as RecyclerView?
        this.recyclerView = recyclerView
        val recycler = this.recyclerView
        if (recycler != null) {
            val context = recycler.context
            // Orientation 0 is horizontal. Clearing listeners first leaves pageListener as the
            // only selection listener, and PagerSnapHelper settles each scroll on a single page.
            val manager = SelectorLinearLayoutManager(context, 0, false)
            manager.clearListeners()
            manager.addListener(this.pageListener)
            recycler.layoutManager = manager
            PagerSnapHelper().attachToRecyclerView(recycler)
            recycler.clipToPadding = false
            // Reads vm when clicked, not when created, so a recycled holder reports the id of
            // whichever model it shows now. With no model or no listener, the click does nothing.
            val onImageClick: (() -> Unit)? = object : () -> Unit {
                public override fun invoke() {
                    val viewModel = this@GalleryViewHolder.vm
                    if (viewModel != null) {
                        val onClickListener: GalleryClickListener? = viewModel.onClickListener
                        if (onClickListener != null) {
                            val current = this@GalleryViewHolder.vm
                            onClickListener.onClick(current?.id)
                        }
                    }
                }

            }
            // Inline mode (isFullScreen false), so pages get rounded corners and onPagerTouch.
            val adapter = GalleryAdapter(
                onImageClick,
                false,
                this.imageProvider,
                R.layout.view_gallery_image
            )
            recycler.adapter = adapter as RecyclerView.Adapter<*>?
        }

        this.captionView = view.findViewById<AppCompatTextView?>(R.id.gallery_image_caption) as AppCompatTextView?
    }

    public override fun bind(vm: StoryGalleryVmi) {
        super.bind(vm)
        val viewModel: StoryGalleryVmi = vm

        val view = view
        if (view != null) {
            val items = viewModel.items
            // Hides the whole component when the model has no images.
            view.show(items.isNotEmpty())
            val adapter = this.recyclerView?.getAdapter()
            // Items must be set before updatePage, because updatePage bounds the index by the
            // adapter's item count.
            if (adapter is GalleryAdapter) {
                (adapter as GalleryAdapter).setItems(items)
            }

            // Page 0 is used when there is no repository to restore from.
            var item = 0
            if (this.summaryRepository != null) {
                item = this.summaryRepository.getGalleryImageIndex(viewModel.id)
            }
            this.recyclerView?.scrollToPosition(item)
            this.updatePage(item)
        }
    }

}
