/*
 * Holds one onboarding topic row as an immutable list item: its topic key, group, master flag,
 * title, checked state and a click callback that receives the row itself.
 */
package app.onboarding

import app.ui.items.ThemedVmi
import app.list.item.FeedItem
import nz.co.obretor.news.R

data class OnboardingTopicItem(
    val id: String? = null,
    val topic: String? = null,
    val group: String? = null,
    val isMasterTopic: Boolean = false,
    val title: String = "",
    val isChecked: Boolean = true,
    val onTopicClick: ((OnboardingTopicItem) -> Unit)? = null,
    override val isDarkTheme: Boolean = false
) : ThemedVmi {
    override val layoutResId: Int = R.id.viewType_notification_settings

    /**
     * Two rows are the same item only when the parent check passes and both id and topic match;
     * title, checked state and callback are not compared.
     */
    override fun isSameItem(other: FeedItem): Boolean =
        super.isSameItem(other) && other is OnboardingTopicItem && other.id == id && other.topic == topic
}
