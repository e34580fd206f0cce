package app.ui.items

import androidx.recyclerview.widget.RecyclerView
import nz.co.obretor.news.ui.common.components.player.Player

/**
 * A row that shows a video: the [PlayerOwner][app.player.PlayerOwner] places its [player] over it.
 */
interface PlayerHost {
    /** The row itself. */
    val viewHolder: RecyclerView.ViewHolder

    /** The row holding this one when it sits in a nested list. */
    val parentHolder: RecyclerView.ViewHolder?

    /** The nested list this row sits in. */
    val recyclerView: RecyclerView?

    /** Id of the video shown, which is also the id of its player. */
    val videoId: String?

    val player: Player?
}
