/*
 * Declares a video feed item's fields and callbacks; its default item identity check delegates to
 * ThemedVmi's defaults.
 */
package app.ui.items

interface VideoVmi : GroupItem {
    val type: String?
    val title: String?
    val length: String?
    val videoId: String?
    val onStart: (() -> Unit)?
    val onClick: ((String) -> Unit)?

    object ItemComparisonDefaults {
        fun isSameItem(item: VideoVmi, other: app.list.item.FeedItem): Boolean = ThemedVmi.Defaults.isSameItem(item, other)
    }
}
