/*
 * Matches feed items whose layout is the loading row or the inline error row.
 */
package app.home

import app.list.item.FeedItem
import nz.co.obretor.news.R

object LoadingOrInlineErrorPredicate : (FeedItem) -> Boolean {
    override fun invoke(it: FeedItem) = it.layoutResId == R.id.viewType_loading || it.layoutResId == R.id.viewType_inline_error
}
