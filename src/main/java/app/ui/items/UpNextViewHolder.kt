/*
 * Binds an up-next video tile. The image, caption and length are set from the model when they are
 * present. A tap records module navigation analytics and then runs the player callback.
 */
package app.ui.items

import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import app.ads.ImageLoader
import app.feed.decor.BaseViewHolder
import app.tasks2.nullIfEmpty
import nz.co.obretor.news.AnalyticsTracker
import nz.co.obretor.news.R
import ui.view.clampLines
import ui.view.hasText
import ui.view.setDefaultDebounceClickListener

class UpNextViewHolder(
    private val imageProvider: ImageLoader,
    private val analyticsProvider: AnalyticsTracker,
    parent: ViewGroup
) : BaseViewHolder<ViewGroup, VideoVmi2>(parent, R.layout.view_latest_video_up_next) {

    override fun bind(vm: VideoVmi2) {
        super.bind(vm)
        // Binding does nothing if itemView is not a ViewGroup.
        val container = itemView as? ViewGroup ?: return

        container.findViewById<AppCompatImageView>(R.id.upNext_image)?.let { imageView ->
            vm.imageUrl?.let {
                imageView.clipToOutline = true
                imageProvider.displayImage(source = it, imageView = imageView)
            }
        }
        container.findViewById<TextView>(R.id.upNext_title)?.let { textView ->
            vm.caption?.nullIfEmpty()?.let { textView.text = it }
            textView.clampLines()
        }
        container.findViewById<TextView>(R.id.upNext_length)?.let { textView ->
            vm.length?.takeIf { it.hasText() }?.let { textView.text = it }
            textView.clampLines()
        }

        // The listener removes itself on the first tap, so the callback runs at most once per bind
        // until bind installs the listener again.
        container.setDefaultDebounceClickListener {
            container.setOnClickListener(null)
            vm.trackModuleNavigation(analyticsProvider)
            vm.playerCallback?.invoke()
        }
    }

}
