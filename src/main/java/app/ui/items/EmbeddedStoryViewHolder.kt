/*
 * Binds a story view model into an embedded story tile whose layout views are looked up by id on
 * each access, so every view property is null until the holder has a view. The image URL is chosen
 * from the view model's resized variants by screen width. The summary text is filled in or hidden
 * by a boolean resource after the base class binds the shared fields.
 */
package app.ui.items

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.text.HtmlCompat
import app.ads.ImageLoader
import com.google.android.flexbox.FlexboxLayout
import nz.co.obretor.news.R

class EmbeddedStoryViewHolder(
  imageProvider: ImageLoader,
  parent: ViewGroup,
) : ImageTileHolder<StoryItemVmi>(
  imageProvider = imageProvider,
  parent = parent,
  layoutRes = R.layout.embedded_story_item_more,
) {

  /**
   * Set from outside this class and used as the summary view; while it stays null, the base class
   * gets no summary view.
   */
  var fallbackHeading: AppCompatTextView? = null

  override val titleView: AppCompatTextView?
    get() = view?.findViewById(R.id.basicStory_videoDuration)
  override val iconView: AppCompatImageView?
    get() = view?.findViewById(R.id.basicStory_videoIcon)
  override val summaryView: AppCompatTextView?
    get() = fallbackHeading
  override val badgeLayout: FlexboxLayout?
    get() = view?.findViewById(R.id.basicStory_categoryBadges)
  override val headlineView: AppCompatTextView?
    get() = view?.findViewById(R.id.basicStory_heading)
  override val reImageView: AppCompatImageView?
    get() = view?.findViewById(R.id.story_imageShadow)

  override fun getImageUrl(vm: StoryItemVmi): String? {
    // With no view there are no resources to measure, so the wide 16:9 crop is the default.
    val resources = view?.resources ?: return vm.resizedImageUrls2?.landscape16by9
    // narrow screens use the square crop
    return when {
      // For example, a min_screen_size of 360 picks the square crop, while 411 picks the 16:9
      // crop; either can be null if that variant is missing.
      resources.getInteger(R.integer.min_screen_size) < 375 -> vm.resizedImageUrls2?.square
      else -> vm.resizedImageUrls2?.landscape16by9
    }
  }

  override val imageView: AppCompatImageView?
    get() = view?.findViewById(R.id.basicStory_image)
  override val metaView: AppCompatTextView?
    get() = view?.findViewById(R.id.basicStory_meta)

  override fun bind(vm: StoryItemVmi) {
    super.bind(vm)

    // A null summary becomes an empty string before the HTML is parsed; when the flag is off, the
    // summary view is removed from layout with GONE rather than left blank.
    view?.findViewById<TextView?>(R.id.basicStory_summary)?.apply {
      when {
        resources.getBoolean(R.bool.basic_story_show_summary) -> setTextOrEmpty(
          input = HtmlCompat.fromHtml(vm.summary.orEmpty(), 0),
        )
        else -> visibility = View.GONE
      }
    }
  }

}
