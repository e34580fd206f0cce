/*
 * Binds the liveblog topper: after the base binding it hides the video length and play icon. When
 * the featured content is an image with a non-empty URL, it shows that image with rounded corners,
 * a caption line and touch handling that sends the URL and caption to the item's image click
 * listener. Any other featured content hides the image and its caption.
 */
package app.ui.items

import android.annotation.SuppressLint
import android.graphics.Outline
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import app.ads.ImageLoader
import app.ads.RelativeTimeFormatter
import app.ui.util.buildCaption
import app.ui.util.isMultiTouchRelease
import nz.co.obretor.news.R
import nz.co.obretor.news.data.model.content.ImageItem
import ui.view.hasText
import ui.view.setDefaultDebounceClickListener
import ui.view.showWithAnimation

open class LiveblogTopperViewHolder(imageProvider: ImageLoader, timeProvider: RelativeTimeFormatter, parent: ViewGroup) :
    LiveblogTopperViewHolder2<BasicLiveBlogArticleTopperVmi>(imageProvider, timeProvider, parent, R.layout.component_topper_liveblog) {

    var cachedHeight: Int? = null
    var cachedRatio: Float? = null

    /**
     * Extends the base reset by clearing both cached values, so later code does not read a height
     * or ratio computed for an earlier layout.
     */
    override fun resetOffsets() {
        super.resetOffsets()
        cachedHeight = null
        cachedRatio = null
    }

    /**
     * Hides both the image and its caption line together, so neither is left showing without the
     * other.
     */
    private fun hideMedia() {
        image?.visibility = View.GONE
        imageMetadata?.visibility = View.GONE
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun bind(vm: BasicLiveBlogArticleTopperVmi) {
        super.bind(vm)
        videoLength?.showWithAnimation(false)
        videoPlayIcon?.showWithAnimation(false)

        // Only an ImageItem whose content is present and whose URL has text is shown; null content
        // and every other content type fall through to hideMedia.
        when (val featuredContent = vm.content.featuredContent) {
            is ImageItem -> featuredContent.content?.let { imageContent ->
                if (!imageContent.imageUrl.hasText())
                    hideMedia()
                else {
                    image?.run {
                        visibility = View.VISIBLE
                        // Add corner radius outline provider
                        outlineProvider = object : ViewOutlineProvider() {
                            override fun getOutline(view: View?, outline: Outline?) {
                                if (view == null) return
                                // The radius is read on each outline request, and the rounded
                                // rectangle always covers the view's current width and height.
                                val radius = context.resources.getDimensionPixelSize(R.dimen.cornerRadius)
                                outline?.setRoundRect(0, 0, view.width, view.height, radius.toFloat())
                            }
                        }
                        clipToOutline = true

                        imageProvider.displayImage(
                            imageContent.imageUrl,
                            this,
                            placeholder = R.drawable.outline_story_image
                        )
                        // Without a caption the description becomes null.
                        contentDescription = imageContent.caption?.let { resources.getString(R.string.acc_image, it) }
                        // A multi-touch release opens the image
                        setOnTouchListener { _, event ->
                            when (event.isMultiTouchRelease()) {
                                // The touch listener consumes a multi-touch release and reports
                                // the same URL and caption as a normal click.
                                true -> {
                                    vm.onImageClickListener?.onImageClicked(imageContent.imageUrl, imageContent.caption)
                                    true
                                }
                                // Other events return false, so the debounced click listener below
                                // still receives them.
                                false -> false
                            }
                        }
                        setDefaultDebounceClickListener { vm.onImageClickListener?.onImageClicked(imageContent.imageUrl, imageContent.caption) }
                    }

                    imageMetadata?.also { a11yElement ->
                        a11yElement.visibility = View.VISIBLE
                        // The caption line is built from both the image caption and its source.
                        val modifiedCaption = a11yElement.resources.buildCaption(imageContent.caption, imageContent.source)
                        a11yElement.setTextOrEmpty(modifiedCaption)
                    }
                }
            } ?: hideMedia()
            else -> hideMedia()
        }
    }
}
