/*
 * Story card holder for grid tiles. It lets the adapter set the image width and the root view's
 * start, end and top margins. Each call does nothing when the view or image is missing, or when
 * the root is not a ViewGroup.
 */
package app.ui.items

import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.annotation.Px
import app.ads.ImageLoader
import ui.view.setMargins
import ui.view.setWidth

abstract class ImageTileHolder<T : StoryItemVmi>(
    imageProvider: ImageLoader,
    parent: ViewGroup,
    @LayoutRes layoutRes: Int
) : BaseStoryCardHolder<T>(imageProvider, parent, layoutRes, true) {

    fun setTileWidth(@Px width: Int) {
        view ?: return
        imageView?.let { it.setWidth(width) }
    }

    fun setMargins(@Px start: Int, @Px end: Int, @Px top: Int) {
        (view as? ViewGroup)?.setMargins(start, end, top)
    }
}
