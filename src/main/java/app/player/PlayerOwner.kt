package app.player

import android.graphics.Point
import androidx.recyclerview.widget.RecyclerView
import app.ui.items.PlayerHost
import nz.co.obretor.news.ui.common.components.player.Player

/**
 * Owns the inline video players laid over a list; the rows hosting a video ask it for their
 * player and tell it when they go away.
 */
interface PlayerOwner {
    fun getOrCreatePlayer(viewHolder: PlayerHost, size: Point, id: String): Player?
    fun releasePlayer(videoId: String?)
    fun pauseOtherPlayers(playerId: String)
    fun hasPlayer(id: String): Boolean
    fun refreshHolder(holder: PlayerHost)
    fun unregisterHolder(viewHolder: PlayerHost)
    fun onParentHolderRecycled(parentViewHolder: RecyclerView.ViewHolder)
}
