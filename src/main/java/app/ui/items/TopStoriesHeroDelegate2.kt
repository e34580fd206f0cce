/*
 * Story adapter for the top-stories hero area. Span lookup is on and the column count comes from
 * the top_stories_hero_columns integer resource. Every view type is shown with a
 * FeaturedStoryHolder.
 */
package app.ui.items

import android.view.ViewGroup
import androidx.annotation.IntegerRes
import app.ads.ImageLoader
import nz.co.obretor.news.R

class TopStoriesHeroDelegate2(
    imageProvider: ImageLoader
) : StoryAdapter<FeaturedStoryHolder>(
    applySpanLookup = true,
    imageProvider = imageProvider
) {
    @IntegerRes override val columns: Int = R.integer.top_stories_hero_columns

    override fun createViewHolder(
        parent: ViewGroup,
        viewType: Int,
        imageProvider: ImageLoader
    ): FeaturedStoryHolder {
        return FeaturedStoryHolder(imageProvider, parent)
    }
}
