/*
 * Supplies the shared title holder with its text view, taken from the article section title
 * layout.
 */
package app.ui.items

import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import app.feed.decor.BaseTitleViewHolder
import nz.co.obretor.news.R

class ArticleSectionTitleViewHolder(
        parent: ViewGroup
) : BaseTitleViewHolder<ArticleSectionTitleVmi>(parent, R.layout.component_article_section_title) {

    /**
     * Looked up on every access; throws if the view is not yet created or the id is absent.
     */
    override val textView: AppCompatTextView
        get() = view!!.findViewById(R.id.article_title)!!
}
