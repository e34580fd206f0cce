/*
 * Supplies the rows of a social video carousel and starts playback on rows that are already laid
 * out. It reaches the carousel through a weak reference to its parent holder, so an idle or
 * collected parent simply makes playback calls do nothing. Recycled rows are unregistered from the
 * PlayerOwner and have their player released by video id.
 */
package app.ui.items

import android.annotation.SuppressLint
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ads.AdProvider
import app.ads.ImageLoader
import app.player.PlayerOwner
import java.lang.ref.WeakReference
import nz.co.obretor.news.AnalyticsTracker
import nz.co.obretor.news.R

class SocialVideosAdapter(
    private val imageProvider: ImageLoader,
    private val analyticsProvider: AnalyticsTracker,
    private val playerOwner: PlayerOwner,
    private val adProvider: AdProvider,
    private val parentHolder: WeakReference<SocialVideosViewHolder>
) : RecyclerView.Adapter<SocialVideoViewHolder>() {

    /**
     * The list is replaced wholesale, never edited in place; videos just exposes the same list.
     */
    var items: List<VideoVmi2> = emptyList()

    val videos: List<VideoVmi2>
        get() = items

    @SuppressLint("NotifyDataSetChanged")
    fun updateVideos(videos: List<VideoVmi2>) {
        items = videos
        notifyDataSetChanged()
    }

    /**
     * Restarts the player at this position without entering full screen.
     */
    fun startPlayback(position: Int) = updatePlayback(position)

    /** Starts the item at [position] only when the carousel was playing ([play]). */
    fun playNext(position: Int, play: Boolean) {
        if (play) updatePlayback(position)
    }

    override fun getItemCount(): Int = items.size

    /**
     * Every row uses the single social video view type.
     */
    override fun getItemViewType(position: Int): Int = R.id.viewType_video_social

    /**
     * Does nothing when the parent is gone or the row at position is not laid out. Otherwise it
     * restarts the player, then enters full screen if asked.
     */
    fun updatePlayback(position: Int, andFullScreen: Boolean = false) {
        // The row is looked up in the parent's carousel by adapter position, so a row scrolled out
        // of layout is skipped.
        parentHolder.get()?.itemView?.findViewById<RecyclerView>(R.id.socialVideos_recyclerView)
            ?.findViewHolderForAdapterPosition(position)?.let {
                (it as? SocialVideoViewHolder)?.apply {
                    this.restartPlayer(andFullScreen)

                    if (andFullScreen) {
                        this.player?.requestEnterFullScreen()
                    }
                }
            }
    }

    override fun onBindViewHolder(holder: SocialVideoViewHolder, position: Int) {
        // A position past the end of the list leaves the holder as it was.
        items.getOrNull(position)?.let {
            holder.bind(it)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SocialVideoViewHolder {
        // Every holder gets the same shared services and the same weak parent reference.
        return SocialVideoViewHolder(
            imageProvider, parent, analyticsProvider, playerOwner, adProvider, parentHolder
        )
    }

    override fun onViewRecycled(holder: SocialVideoViewHolder) {
        // The holder is unregistered first, then the player for its video id, if any, is released,
        // before the base class finishes recycling.
        playerOwner.unregisterHolder(holder)
        holder.videoId?.let(playerOwner::releasePlayer)
        super.onViewRecycled(holder)
    }
}
