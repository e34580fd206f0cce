/*
 * Binds an article topper whose featured content may be an image, and drives a scroll-linked
 * parallax on that image. bind shows the image and caption, or hides both when there is no image
 * item, no content or a blank URL. applyParallax fades an alpha value with scroll offset, scales
 * the image from its bottom-centre and shrinks its rounded corners. It caches the max offset and
 * scale between calls. resetOffsets clears those caches so the next scroll recomputes them from
 * the current layout.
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
import ui.view.isNotNullOrBlank
import ui.view.setDefaultDebounceClickListener

/**
 * Article topper image component
 */
open class TopperImageViewHolder(
  imageProvider: ImageLoader,
  timeProvider: RelativeTimeFormatter,
  parent: ViewGroup
) : TopperViewHolder<BasicArticleTopperVmi>(
  imageProvider = imageProvider,
  timeProvider = timeProvider,
  parent = parent,
  layoutResId = R.layout.component_topper_image
) {

  /**
   * Set on the first parallax call after a reset and only ever raised after that.
   */
  private var maxOffset: Int? = null
  // use parallax scale to expand the image to fill space taken by padding
  private var parallaxScale: Float? = null

  /**
   * Clearing both caches makes the next applyParallax measure the image again, which matters after
   * the layout or image changes.
   */
  override fun resetOffsets() {
    super.resetOffsets()
    maxOffset = null
    parallaxScale = null
  }

  fun hideMedia() {
    topperImage?.visibility = View.GONE
    imageMetadata?.visibility = View.GONE
  }

  @SuppressLint("ClickableViewAccessibility")
  override fun bind(vm: BasicArticleTopperVmi) {
    super.bind(vm)

    // A missing featured item and a non-image featured item both end up as null here, so both hide
    // the media.
    when (val featuredContent = vm.content.featuredContent as? ImageItem) {
      null -> hideMedia()
      else -> {
        // The when inside let yields Unit, which is not null, so the elvis hideMedia only runs
        // when content itself is null.
        featuredContent.content?.let { content ->
          when {
            content.imageUrl.isNotNullOrBlank() -> {
              topperImage?.let { image ->
                image.visibility = View.VISIBLE
                image.clipToOutline = true
                imageProvider.displayImage(
                  source = content.imageUrl,
                  imageView = image,
                  placeholder = R.drawable.outline_story_image
                )
                // With no caption, the content description is set to null rather than kept from an
                // earlier bind.
                image.contentDescription = content.caption?.let {
                  image.resources.getString(R.string.acc_image, it)
                }
                // A multi-finger gesture whose release leaves one finger, or that is cancelled,
                // opens the image and consumes the event; single touches fall through to the click
                // listener.
                image.setOnTouchListener { _, event ->
                  when {
                    event.isMultiTouchRelease() -> {
                      vm.onImageClickListener?.onImageClicked(
                        imageUrl = content.imageUrl,
                        caption = content.caption
                      )
                      true
                    }
                    else -> false
                  }
                }
                // Plain taps reach the viewer through this debounced listener; the touch listener
                // above returns false for them.
                image.setDefaultDebounceClickListener {
                  vm.onImageClickListener?.onImageClicked(
                    imageUrl = content.imageUrl,
                    caption = content.caption
                  )
                }
              }
              // The metadata line shows a caption built from both the caption and the source.
              imageMetadata?.let { view ->
                view.visibility = View.VISIBLE
                view.setTextOrEmpty(
                  view.resources.buildCaption(
                    caption = content.caption,
                    source = content.source
                  )
                )
              }
            }
            else -> hideMedia()
          }
        } ?: hideMedia()
      }

    }
  }

  /**
   * Returns early when there is no heading context, no image view, or the image is not visible.
   */
  override fun applyParallax(offset: Int) {
    super.applyParallax(offset)
    val context = heading?.context ?: return

    // do not do image parallax if no image
    if (topperImage == null || topperImage?.let { it.visibility != View.VISIBLE } == true) return

    // cache the max offset until the offsets are reset; it is 80% of the image's top position
    val oldMaxOffset = maxOffset
    // For example, an image top of 200 px gives a max offset of 160; the dimension is used only
    // when topperImage is null.
    val maxOffset =
      if (oldMaxOffset != null) oldMaxOffset
      else {
        val top = topperImage?.top
          ?: context.resources.getDimensionPixelSize(R.dimen.topper_max_offset_for_parallax)
        (top * 0.8F).toInt()
      }
    // Keeps the larger of the new and the cached value, so the cached max never shrinks until a
    // reset.
    this.maxOffset = maxOf(maxOffset, this.maxOffset ?: 0)

    // The alpha runs from 1 at offset 0 down to 0 at the max; for example, offset 80 with max 160
    // gives 0.5. Negative offsets give 1, because the ratio is floored at 0.
    val alpha =
      if (offset <= maxOffset) 1F - 0F.coerceAtLeast(offset.toFloat() / maxOffset)
      else 0F

    // allow image parallax to expand beyond 100% height
    topperImage?.let { image ->
      // set correct pivot for image so it scales/clips correctly during offset changes
      image.pivotX = image.measuredWidth / 2F
      // With the pivot at bottom-centre, scaling grows the image up and to the sides while its
      // bottom edge stays put.
      image.pivotY = image.measuredHeight.toFloat()
      // At or above the resting position, the image returns to its unscaled size with the
      // background outline.
      if (offset <= 0) {
        image.outlineProvider = ViewOutlineProvider.BACKGROUND
        image.scaleX = 1F
        image.scaleY = 1F
      } else {
        // The scale spans both side margins across the image width; for example, a 16 px margin on
        // a 320 px image gives 0.1, and alpha 0.5 then scales the image to 1.05.
        val newParallaxScale = parallaxScale
          ?: (context.resources.getDimensionPixelSize(R.dimen.wide_content_side_margin) * 2F) / image.measuredWidth
        parallaxScale = newParallaxScale
        val scale = 1F + (newParallaxScale * (1F - alpha))
        image.scaleX = scale
        image.scaleY = scale

        // Corners go from the full radius at alpha 1 to square at alpha 0, as the image grows into
        // the margins.
        val cornerRadius =
          alpha * context.resources.getDimensionPixelSize(R.dimen.cornerRadius)
        image.outlineProvider = RoundedOutlineProvider(radius = cornerRadius)
      }
      image.clipToOutline = true
    }
  }

  override fun onViewCreated(view: ViewGroup) {
    super.onViewCreated(view = view)
    // These fields are shared with the base class, so they must be set here before bind or
    // applyParallax reads them.
    topperImage = view.findViewById(R.id.topper_image)
    reNewsBackground = view.findViewById(R.id.topper_imageAccent)
  }

  /**
   * Clips to a rectangle that fills the view's current bounds with a fixed corner radius.
   */
  class RoundedOutlineProvider(private val radius: Float) : ViewOutlineProvider() {
    override fun getOutline(view: View?, outline: Outline?) {
      outline?.setRoundRect(0, 0, view!!.width, view.height, radius)
    }
  }
}
