/*
 * Tile adapter for top stories. It builds EmbeddedStoryViewHolder tiles and reads its column count
 * from top_stories_next_columns. With the flag false, a single column keeps its layout width.
 */
package app.ui.items

import android.view.ViewGroup
import app.ads.ImageLoader
import nz.co.obretor.news.R

class TopStoriesAdapter(imageProvider: ImageLoader) :
    ImageTileAdapter<EmbeddedStoryViewHolder>(false, imageProvider) {

    override fun getColumnsResId() = R.integer.top_stories_next_columns

    override fun createTileHolder(parent: ViewGroup, viewType: Int, imageProvider: ImageLoader) =
        EmbeddedStoryViewHolder(imageProvider, parent)
}
