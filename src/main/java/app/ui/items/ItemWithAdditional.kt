/*
 * Describes a feed item with a link, headline, extra content and a featured flag, whose diffable
 * text comes from its title.
 */
package app.ui.items

import app.feed.decor.ClickListener
import nz.co.obretor.news.data.model.Additional

interface ItemWithAdditional : DiffableVmi {

    val link: ClickListener?

    val headline: String?

    val additional: Additional?

    val isFeatured: Boolean

    val titleText: CharSequence?

    override val text: CharSequence?
        get() = titleText
}
