package app.player

import android.graphics.Point
import androidx.recyclerview.widget.RecyclerView
import app.ui.items.PlayerHost
import nz.co.obretor.news.ui.common.components.player.Player

/**
 * Keeps the video players of a screen, one per video id, over the rows that show them.
 */
interface PlayerOwner {
    /** The player for [id], sized to [size] and placed over [viewHolder]; null when there is no container. */
    fun getOrCreatePlayer(viewHolder: PlayerHost, size: Point, id: String): Player?

    fun releasePlayer(videoId: String?)

    /**
     * Only checks for a player kept for id; it does not create one.
     */
    fun hasPlayer(id: String): Boolean

    fun pauseOtherPlayers(playerId: String)

    /** Moves the host's player to where the host now is. */
    fun refreshHolder(holder: PlayerHost)

    fun unregisterHolder(viewHolder: PlayerHost)

    /** Forgets [viewHolder] as a host; its player stays with the owner. */
    fun detach(viewHolder: PlayerHost)

    /**
     * Called when a row containing player hosts is recycled.
     */
    fun onParentHolderRecycled(parentViewHolder: RecyclerView.ViewHolder)
}
