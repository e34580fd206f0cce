package app.home

import app.feed.FeedItem
import nz.co.obretor.news.R

/**
 * Matches inline errors too, not only loading rows, despite the name.
 */
object ViewTypeLoadingPredicate : (FeedItem) -> Boolean {
    override fun invoke(it: FeedItem) = it.viewType == R.id.viewType_loading || it.viewType == R.id.viewType_inline_error
}
