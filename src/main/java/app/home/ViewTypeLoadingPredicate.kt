/*
 * Matches feed items laid out as a loading row or an inline error row.
 */
package app.home

import app.list.item.FeedItem
import nz.co.obretor.news.R

object ViewTypeLoadingPredicate : (FeedItem) -> Boolean {
    override fun invoke(it: FeedItem) = it.layoutResId == R.id.viewType_loading || it.layoutResId == R.id.viewType_inline_error
}
