package app.ui.items

import android.view.ViewGroup
import app.ads.ImageLoader
import app.ads.RelativeTimeFormatter
import app.content.SummaryRepository
import nz.co.obretor.news.AnalyticsTracker

/**
 * Article topper of a gallery story: the topper with its lead image, which opens the gallery
 * through the item's image click listener.
 */
class GalleryTopperViewHolder(
    imageProvider: ImageLoader,
    timeProvider: RelativeTimeFormatter,
    private val contentProvider: SummaryRepository?,
    private val analyticsProvider: AnalyticsTracker,
    parent: ViewGroup
) : TopperImageViewHolder(imageProvider, timeProvider, parent)
