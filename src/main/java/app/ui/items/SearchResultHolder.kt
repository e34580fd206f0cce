/*
 * View holder for one search result row. onViewCreated caches the four views and installs a single
 * debounced click listener. That listener reads whichever model is bound when the tap happens and
 * sends it to the story, section or reporter callback according to the result type. bind picks an
 * image URL that suits the size of the layout's image slot, then fills the headline, the summary
 * (tablets only) and the meta line.
 */
package app.ui.items

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import app.ads.ImageLoader
import app.ads.RelativeTimeFormatter
import app.feed.decor.BaseViewHolder
import com.google.android.gms.common.util.DeviceProperties
import nz.co.obretor.news.R
import ui.view.clampLines
import ui.view.hasContent
import ui.view.setDefaultDebounceClickListener
import ui.view.showWithAnimation

class SearchResultHolder(
    private val timeProvider: RelativeTimeFormatter,
    private val imageProvider: ImageLoader,
    parent: ViewGroup
) : BaseViewHolder<ViewGroup, SearchResultVmi>(parent, R.layout.component_search_result_item) {

    /**
     * A null text becomes an empty string, so leftover text from a previous bind is cleared before
     * the lines are clamped.
     */
    private fun bindText(ui: TextView, text: CharSequence?): TextView {
        ui.text = text ?: ""
        ui.clampLines()
        return ui
    }

    /**
     * These stay null until onViewCreated runs, and they also stay null if the layout lacks the
     * id, so every use goes through a safe call.
     */
    var image: AppCompatImageView? = null
    var heading: AppCompatTextView? = null
    var summary: AppCompatTextView? = null
    var meta: AppCompatTextView? = null

    override val isDark: Boolean
        get() = vm?.isDarkTheme == true

    /**
     * Chooses the resized variant from the width to height ratio of the image slot. For example,
     * 100x100 gives 1.0 and the square image, 120x90 gives 1.33 and the 4:3 image, and 160x90
     * gives 1.78 and the 16:9 image. It falls back to 16:9 when there are no resources or the
     * height is zero.
     */
    fun pickImageUrl(content: SearchResultContent): String? {
        val res = (itemView as? ViewGroup)?.resources ?: return content.resizedImageUrls?.landscape16by9
        val width = res.getDimension(R.dimen.smallStoryImageWidth)
        val height = res.getDimension(R.dimen.smallStoryImageHeight)

        if (height == 0f) {
            return content.resizedImageUrls?.landscape16by9
        }

        val ratio = (width / height).toDouble()

        return when {
            ratio < 1.2 -> content.resizedImageUrls?.square
            ratio < 1.34 -> content.resizedImageUrls?.landscape4by3
            else -> content.resizedImageUrls?.landscape16by9
        }
    }

    override fun onViewCreated(view: ViewGroup) {
        super.onViewCreated(view)

        image = view.findViewById(R.id.searchResult_image)
        heading = view.findViewById(R.id.searchResult_heading)
        summary = view.findViewById(R.id.searchResult_summary)
        meta = view.findViewById(R.id.searchResult_meta)

        view.isClickable = true
        view.isFocusable = true
        view.setBackgroundColor(ContextCompat.getColor(view.context, R.color.noColor))
        // The listener reads this.vm at tap time, so this one listener serves every model bound to
        // the holder afterwards.
        view.setDefaultDebounceClickListener {
            this.vm?.let { vm ->
                if (vm.content.contentId?.isNotBlank() == true) {
                    when (vm.content.resultType) {
                        SearchResultType.STORY -> {
                            vm.onStoryClickListener?.openStory(vm.content.contentId, false, null)
                        }
                        SearchResultType.SECTION -> {
                            vm.onSectionClickListener?.openSection(
                                vm.content.contentId,
                                sectionTitle = vm.content.headline,
                                maxItems = null,
                                additional = null
                            )
                        }
                        SearchResultType.REPORTER -> {
                            vm.onReporterClickListener?.openReporter(
                                vm.content.contentId, vm.content.headline, null
                            )
                        }
                        else -> {
                            // nothing
                        }
                    }
                }
            }
        }
    }

    override fun bind(vm: SearchResultVmi) {
        super.bind(vm)
        (itemView as? ViewGroup)?.let { container ->
            val isTablet = DeviceProperties.isTablet(container.resources)

            // The plain or tablet URLs are used only when the resized URL picked above is null.
            val imageUrl: String? = pickImageUrl(vm.content)
                ?: if (isTablet) {
                    vm.content.tabletImageUrl ?: vm.content.imageUrl
                } else {
                    vm.content.imageUrl
                }

            // The image view is shown or hidden with an animation, depending on whether any URL
            // was found.
            image?.showWithAnimation(imageUrl != null)
            imageUrl?.let {
                image?.apply {
                    clipToOutline = true
                    // The loader shows a placeholder while loading and a fallback drawable if the
                    // load fails, with a 15000 ms timeout.
                    imageProvider.displayImage(
                        source = it,
                        imageView = this,
                        placeholder = R.drawable.ic_placeholder,
                        fallback = R.drawable.outline_story_image,
                        timeoutMs = 15000
                    )
                }
            }

            // Headline and summary may carry HTML markup, which HtmlCompat turns into styled text
            // in legacy mode (flags 0).
            heading?.let { bindText(it, HtmlCompat.fromHtml(vm.content.headline ?: "", 0)) }
            if (isTablet) {
                summary?.let { bindText(it, HtmlCompat.fromHtml(vm.content.summary ?: "", 0)) }
            } else {
                // On phones the summary is always hidden.
                summary?.visibility = View.GONE
            }
            // Metadata text is preferred, and the relative time of updateTime is shown only when
            // there is no metadata.
            val metaText = if (vm.content.metadata.hasContent()) {
                vm.content.metadata
            } else {
                timeProvider.formatRelativeTime(vm.content.updateTime)
            }
            meta?.let { bindText(it, metaText) }
        }
    }
}
