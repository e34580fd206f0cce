/*
 * Shows a list of VideoVmi2 entries as UpNextViewHolder rows, each of which slides up as it is
 * bound.
 */
package app.ui.items

import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.recyclerview.widget.RecyclerView
import app.ads.ImageLoader
import nz.co.obretor.news.AnalyticsTracker
import nz.co.obretor.news.R

class FeedAdapter(
    val imageProvider: ImageLoader,
    val analyticsProvider: AnalyticsTracker
) : RecyclerView.Adapter<UpNextViewHolder>() {

    /**
     * Assigning a new list does not notify the adapter by itself; getItemCount and
     * onBindViewHolder read whatever list is current.
     */
    var items: List<VideoVmi2> = listOf()

    override fun onBindViewHolder(holder: UpNextViewHolder, position: Int) {
        // An out-of-range position binds nothing, but the animation below still runs on the
        // holder.
        items.getOrNull(position)?.run { holder.bind(this) }

        // The animation is loaded and started on every bind, so recycled rows animate again when
        // scrolled back in.
        val anim: Animation = AnimationUtils.loadAnimation(holder.itemView.context, R.anim.slide_up)
        holder.itemView.startAnimation(anim)
    }

    /**
     * viewType is ignored; every row is an UpNextViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UpNextViewHolder {
        return UpNextViewHolder(imageProvider, analyticsProvider, parent)
    }

    override fun getItemCount(): Int = items.size
}
