/*
 * Binds ImageItem pages into a RecyclerView, inflating the given layout and loading each image
 * through ImageLoader. isFullScreen picks the path when views are created. Full-screen pages get
 * onParentTouch, which lets a zoomed image keep the parent from intercepting drags. Inline pages
 * get rounded corners and onPagerTouch. Both the click listener and onPagerTouch invoke the
 * optional onImageClick callback.
 */
package app.ui.gallery

import android.annotation.SuppressLint
import android.graphics.Outline
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.ImageView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView.Adapter
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import app.ads.ImageLoader
import app.ads.ImageLoader.ImageType
import com.google.android.gms.common.util.DeviceProperties
import nz.co.obretor.news.R
import nz.co.obretor.news.data.model.content.ImageItem
import nz.co.obretor.news.ui.common.touchview.TouchImageView
import ui.view.setPaddings

class GalleryAdapter constructor(
    private val onImageClick: (() -> Unit)? = null,
    private val isFullScreen: Boolean = false,
    private val imageProvider: ImageLoader,
    @param:LayoutRes private val layoutRes: Int
) : Adapter<ViewHolder>() {
    private var items: List<ImageItem> = emptyList()

    private fun onImageClicked(view: View) {
        this.onImageClick?.invoke()
    }

    /**
     * Returning true consumes the event, so the view's own onTouchEvent does not run, while false
     * passes it on. Actions 0, 1 and 2 are MotionEvent ACTION_DOWN, ACTION_UP and ACTION_MOVE.
     */
    private fun onParentTouch(parent: ViewGroup, view: View, event: MotionEvent): Boolean {
        val image: TouchImageView? = (view as? TouchImageView)
        // A single finger only keeps the parent from intercepting while the image is zoomed
        if (event.pointerCount < 2) {
            // One finger on an unzoomed image, or on a view that is not a TouchImageView, is
            // consumed here without changing the parent's intercept flag.
            if (image == null || image.isZoomed() == false) {
                return true
            }
        }
        // Reached with two or more pointers, or with one pointer on a zoomed image. Down and move
        // block parent interception and pass the event on, and up releases the block.
        when (event.action) {
            0 -> {
                parent.requestDisallowInterceptTouchEvent(true)
                return false
            }
            1 -> {
                parent.requestDisallowInterceptTouchEvent(false)
                return true
            }
            2 -> {
                parent.requestDisallowInterceptTouchEvent(true)
                return false
            }
            else -> {
                return true
            }
        }
    }

    /**
     * Single-pointer events pass through so the click listener still works. With two or more
     * pointers, an up or cancel fires the click callback and is consumed, and other actions pass
     * through.
     */
    private fun onPagerTouch(image: View, event: MotionEvent): Boolean {
        if (event.pointerCount < 2) {
            return false
        } else {
            when (event.action) {
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    this.onImageClick?.invoke()
                    return true
                }
                else -> {
                    return false
                }
            }
        }
    }

    fun setItems(items: List<ImageItem>) {
        this.items = items
    }

    override fun getItemCount(): Int {
        return this.items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // An out-of-range position, or an item without content, leaves the holder unbound.
        val item = this.items.getOrNull<ImageItem>(position)
        val content = item?.content
        if (content != null) {
            val imageView = (holder.itemView.findViewById(R.id.gallery_image_imageview) as ImageView?)
            if (imageView != null) {
                // Only full-screen tablets change padding. Landscape (orientation 2) gets
                // padding_72 on both sides, other orientations clear it, and phones keep the
                // layout's padding.
                if (this.isFullScreen) {
                    if (DeviceProperties.isTablet(imageView.context) && imageView.resources.getConfiguration().orientation == 2) {
                        val padding = imageView.resources.getDimensionPixelSize(R.dimen.padding_72)
                        imageView.setPaddings(padding, 0, padding, 0)
                    } else {
                        if (DeviceProperties.isTablet(imageView.context)) {
                            imageView.setPaddings(0, 0, 0, 0)
                        }
                    }
                }
                imageView.setOnClickListener(OnClickListener { imgView ->
                    this.onImageClicked(imgView)
                })
                val imageProvider = this.imageProvider
                val imageUrl = content.imageUrl
                var tag: ImageType
                // Full-screen pages always fit, while inline pages fit only portrait images with
                // both sizes known. So 600x800 gives GALLERY_FIT, while 800x600 or a missing
                // height gives GALLERY_CROP.
                if (this.isFullScreen || (content.width != null && content.height != null && content.width!!.toInt() < content.height!!.toInt())) {
                    tag = ImageType.GALLERY_FIT
                } else {
                    tag = ImageType.GALLERY_CROP
                }
                imageProvider.displayImage(imageUrl, imageView, tag)
            }
        }
    }

    @SuppressLint(value = ["ClickableViewAccessibility"])
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(this.layoutRes, parent, false)
        if (this.isFullScreen) {
            // requireViewById throws when the layout lacks gallery_image_imageview, so any
            // layoutRes passed in must contain that view.
            view.requireViewById<View>(R.id.gallery_image_imageview)
                .setOnTouchListener { view, event -> this.onParentTouch(parent, view, event) }
        } else {
            val imageView = view.requireViewById<ImageView>(R.id.gallery_image_imageview)
            // A zero or negative corner dimension keeps the default outline and turns clipping
            // off.
            val radius = imageView.resources.getDimension(R.dimen.gallery_image_corner)
            if (radius > 0) {
                imageView.outlineProvider = RoundedOutlineProvider(radius)
            }
            imageView.clipToOutline = radius > 0
            imageView.setOnTouchListener { view, event -> this.onPagerTouch(view, event) }
        }
        return ImageViewHolder(view)
    }

    class ImageViewHolder constructor(itemView: View) : ViewHolder(itemView)

    class RoundedOutlineProvider constructor(private val radius: Float) :
        ViewOutlineProvider() {
        public override fun getOutline(view: View?, outline: Outline?) {
            // Rounds the view's full bounds, and a null outline is skipped.
            outline?.setRoundRect(0, 0, view!!.width, view.height, this.radius)
        }

    }
}
