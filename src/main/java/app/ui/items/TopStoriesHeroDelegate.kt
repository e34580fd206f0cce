/*
 * Supplies top stories hero tiles: tiles are sized to a column count read from an integer
 * resource, and each is a FeaturedStoryHolder sharing the image loader.
 */
package app.ui.items

import android.view.ViewGroup
import app.ads.ImageLoader
import nz.co.obretor.news.R

class TopStoriesHeroDelegate(
    imageProvider: ImageLoader
) : ImageTileAdapter<FeaturedStoryHolder>(
    sizeTilesToColumns = true,
    imageProvider = imageProvider
) {

    override fun getColumnsResId(): Int {
        return R.integer.top_stories_hero_columns
    }

    override fun createTileHolder(
        parent: ViewGroup,
        viewType: Int,
        imageProvider: ImageLoader
    ): FeaturedStoryHolder {
        return FeaturedStoryHolder(imageProvider, parent)
    }

}
