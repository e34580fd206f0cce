package app.home

import app.feed.FeedItem
import nz.co.obretor.news.R

/**
 * Matches loading placeholders and inline error rows by their view type ids.
 */
object LoadingOrInlineErrorPredicate : (FeedItem) -> Boolean {
    override fun invoke(it: FeedItem) = it.viewType == R.id.viewType_loading || it.viewType == R.id.viewType_inline_error
}
