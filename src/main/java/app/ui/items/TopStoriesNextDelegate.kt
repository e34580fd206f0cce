/*
 * Story adapter for the "next" part of top stories. Span lookup is off and the column count comes
 * from the top_stories_next_columns integer resource. Every view type, whatever viewType is,
 * becomes an EmbeddedStoryViewHolder.
 */
package app.ui.items

import android.view.ViewGroup
import androidx.annotation.IntegerRes
import app.ads.ImageLoader
import nz.co.obretor.news.R

class TopStoriesNextDelegate(
    imageProvider: ImageLoader
) : StoryAdapter<EmbeddedStoryViewHolder>(
    applySpanLookup = false,
    imageProvider = imageProvider
) {
    @IntegerRes override val columns: Int = R.integer.top_stories_next_columns

    override fun createViewHolder(
        parent: ViewGroup,
        viewType: Int,
        imageProvider: ImageLoader
    ): EmbeddedStoryViewHolder {
        return EmbeddedStoryViewHolder(imageProvider, parent)
    }
}
