/*
 * Binds a latest-story view model into a small story tile, and reuses the image-tile base for the
 * image, headline, meta and badge views. onViewCreated records a top offset once per inflated
 * view. bind shows or hides the dot from the meta text, computes startMargin from the root and dot
 * margins, and fills or hides the summary according to a boolean resource. getImageUrl picks an
 * image rendition from the tile's dimension ratio.
 */
package app.ui.items

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.text.HtmlCompat
import app.ads.ImageLoader
import com.google.android.flexbox.FlexboxLayout
import nz.co.obretor.news.R

class BasicStoryViewHolder(
    imageProvider: ImageLoader,
    parent: ViewGroup,
) : ImageTileHolder<LatestStoryVmi>(
        imageProvider,
        parent,
        R.layout.component_story_item_latest
    ) {
    private var labelView: AppCompatTextView? = null
    private var topPadding: Int = 0
    /**
     * Public to read and written only in bind: the root's start margin plus the dot's start
     * margin, each taken as 0 when it is missing.
     */
    var startMargin: Int = 0
        private set
    private var isLatest: Boolean? = null

    override fun onViewCreated(view: ViewGroup) {
        super.onViewCreated(view)
        // The root's top padding plus the dot's top margin; the margin counts as 0 when the dot is
        // absent or its layout params carry no margins.
        topPadding = view.paddingTop + (
            (view
                .findViewById<ImageView?>(R.id.latestStory_dot)
                ?.layoutParams as? ViewGroup.MarginLayoutParams)
                ?.topMargin ?: 0
        )
    }

    override val imageView: AppCompatImageView
        get() = view!!.findViewById(R.id.basicStory_image)!!

    override val iconView: AppCompatImageView
        get() = view!!.findViewById(R.id.basicStory_videoIcon)!!

    override val headlineView: AppCompatTextView
        get() = view!!.findViewById(R.id.basicStory_heading)!!

    override val titleView: AppCompatTextView?
        get() = view!!.findViewById(R.id.basicStory_videoDuration)

    override val summaryView: AppCompatTextView?
        get() = labelView

    override val metaView: AppCompatTextView?
        get() = view!!.findViewById(R.id.basicStory_meta)

    override fun getImageUrl(vm: LatestStoryVmi): String? {
        val resources = view?.resources ?: return vm.resizedImageUrls2?.landscape16by9
        val imageWidth = resources.getDimension(R.dimen.smallStoryImageWidth)
        val imageHeight = resources.getDimension(R.dimen.smallStoryImageHeight)
        // A zero height would make the ratio infinite, so it falls back to 16:9, the same
        // rendition used when the view is gone.
        if (imageHeight == 0f) return vm.resizedImageUrls2?.landscape16by9
        val imageRatio = imageWidth / imageHeight
        // Cutoffs: a ratio below 1.2 gives square, below 1.34 gives 4:3, anything else 16:9. For
        // example, 120 by 90 gives 1.33, which picks 4:3.
        return if (imageRatio < 1.2) {
            vm.resizedImageUrls2?.square
        } else if (imageRatio < 1.34) {
            vm.resizedImageUrls2?.landscape4by3
        } else {
            vm.resizedImageUrls2?.landscape16by9
        }
    }

    override fun bind(viewModel: LatestStoryVmi) {
        super.bind(viewModel)
        // A null isLatestSection counts as false.
        val isViewModelLatest = (viewModel.isLatestSection == true)
        if (isLatest != isViewModelLatest) {
            isLatest = isViewModelLatest
        }
        view?.let {
            val dot: ImageView? = it.findViewById(R.id.latestStory_dot)
            val dotSize: Int =
                if (dot != null) {
                    (viewModel.metaText?.toString()?.isNullOrBlank() != false).let { isHidden ->
                        dot.visibility = if (isHidden) {
                            View.GONE
                        } else {
                            View.VISIBLE
                        }
                    }
                    (dot.layoutParams as? ViewGroup.MarginLayoutParams)?.marginStart ?: 0
                } else {
                    0
                }
            val marginStart = (it.layoutParams as? ViewGroup.MarginLayoutParams)?.marginStart ?: 0
            startMargin = marginStart + dotSize

            // Leaves bind early when the layout has no summary view; startMargin is already
            // updated by then.
            val summary = it.findViewById<TextView?>(R.id.basicStory_summary) ?: return
            val resources = summary.resources
            val shouldShowSummary = resources.getBoolean(R.bool.basic_story_show_summary)
            if (shouldShowSummary) {
                // A null summary is parsed as empty HTML, and legacy mode turns the tags into
                // styled text.
                summary.setTextOrEmpty(HtmlCompat.fromHtml(viewModel.summary ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY))
            } else {
                summary.visibility = View.GONE
            }
        }
    }

    override val badgeLayout: FlexboxLayout?
        get() = view?.findViewById(R.id.basicStory_categoryBadges)

    override val reImageView: AppCompatImageView?
        get() = view?.findViewById(R.id.story_imageShadow)
}
