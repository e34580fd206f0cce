/*
 * Shows a story image with an optional caption and opens the image through the vm's listener. This
 * happens on a debounced tap of the whole item, or when a multi-touch gesture is released over the
 * image. The image loader fills the image view on each bind, and rounded clipping depends on a
 * dimension resource.
 */
package app.ui.items

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import app.ads.ImageLoader
import app.feed.decor.BaseViewHolder
import app.ui.util.isMultiTouchRelease
import nz.co.obretor.news.R
import ui.view.applyTextDefaults
import ui.view.setDefaultDebounceClickListener

class ImageViewHolder(
    private val imageProvider: ImageLoader, parent: ViewGroup
) : BaseViewHolder<ViewGroup, StoryImageVmi>(parent, R.layout.component_image) {

    // Releasing a multi-finger touch opens the image and consumes the event.
    private fun handleMultiTouch(
        vm: StoryImageVmi,
        view: View,
        event: MotionEvent
    ) = if (event.isMultiTouchRelease()) {
        // Only the release that leaves one pointer of a gesture with two or more pointers opens the
        // image; returning true stops the view's own click handling for it.
        vm.onImageClickListener?.onImageClicked(vm.imageUrl, vm.caption?.toString())
        true
    } else false

    /**
     * The touch listener never calls performClick, which this lint check would otherwise flag.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun bind(vm: StoryImageVmi) {
        super.bind(vm)

        (view as? ViewGroup)?.let { view ->
            view.contentDescription =
                vm.caption?.let { view.resources.getString(R.string.acc_image, it) }

            view.findViewById<AppCompatImageView>(R.id.image_image)?.let { imageView ->
                imageProvider.displayImage(source = vm.imageUrl, imageView = imageView)

                // Clipping to the outline is turned on only when the corner dimension is positive,
                // so a zero value keeps square corners.
                imageView.clipToOutline = with(imageView) {
                    resources.getDimension(R.dimen.gallery_image_corner) > 0f
                }

                // Returns false for every other event, so the image view's normal touch handling
                // continues.
                imageView.setOnTouchListener(
                    { view, event ->
                        handleMultiTouch(vm, view, event)
                    })
            }

            view.findViewById<TextView>(R.id.image_caption)?.let {
                it.text = vm.caption
                it.applyTextDefaults()
            }

            view.setDefaultDebounceClickListener {
                vm.onImageClickListener?.onImageClicked(vm.imageUrl, vm.caption?.toString())
            }
        }
    }
}
