/*
 * Binds a popular story card on top of the shared story card holder, mapping its view slots to ids
 * in the popular story layout. It picks the resized image variant closest to the image slot's
 * aspect ratio. It sizes the popularity number by its digit count and shows or hides the summary
 * according to a boolean resource.
 */
package app.ui.items

import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.text.HtmlCompat
import app.ads.ImageLoader
import com.google.android.flexbox.FlexboxLayout
import nz.co.obretor.news.R
import ui.view.setMargins
import ui.view.showWithAnimation

class PopularStoryViewHolder(
    imageProvider: ImageLoader, parent: ViewGroup
) : BaseStoryCardHolder<PopularStoryVmi>(imageProvider, parent, R.layout.component_story_item_popular) {

    /**
     * The title slot is served by the view with id basicStory_videoDuration, and the icon slot
     * below it by basicStory_videoIcon.
     */
    override val titleView: AppCompatTextView?
        get() = view!!.findViewById(R.id.basicStory_videoDuration)

    override val iconView: AppCompatImageView?
        get() = view!!.findViewById(R.id.basicStory_videoIcon)

    override val summaryView: AppCompatTextView?
        get() = popularityView

    private var popularityView = null as AppCompatTextView?

    override fun onViewCreated(view: ViewGroup) {
        super.onViewCreated(view)
        view.findViewById<View>(R.id.basicStory_image)?.showWithAnimation(false)
    }

    /**
     * Divides the image slot's width by its height: 100 by 100 gives 1.0 and the square image, 120
     * by 90 gives about 1.33 and the 4:3 image, and 160 by 90 gives about 1.78 and the 16:9 image.
     */
    override fun getImageUrl(vm: PopularStoryVmi): String? {
        val width = (view as? ViewGroup)?.resources?.getDimension(R.dimen.smallStoryImageWidth)
        val height = (view as? ViewGroup)?.resources?.getDimension(R.dimen.smallStoryImageHeight)
        return when {
            width == null || height == null -> {
                vm.resizedImageUrls2?.landscape16by9
            }
            // A zero height is sent to 16:9 before the division is reached.
            height == 0f -> {
                vm.resizedImageUrls2?.landscape16by9
            }
            else -> {
                val ratio = width / height
                when {
                    ratio < 1.2 -> {
                        vm.resizedImageUrls2?.square
                    }
                    ratio < 1.34 -> {
                        vm.resizedImageUrls2?.landscape4by3
                    }
                    else -> {
                        vm.resizedImageUrls2?.landscape16by9
                    }
                }
            }
        }
    }

    override fun bind(vm: PopularStoryVmi) {
        super.bind(vm)

        (view as? ViewGroup)?.findViewById<TextView>(R.id.popularStory_popularity)
            ?.let { view ->
                val popularity = vm.content.popularity?.toInt() ?: 0

                // Two or more digits, such as 12, get the smaller 40dp size with a padding_4
                // bottom margin; a single digit gets 50dp with popular_num_margin.
                if (popularity > 9) {
                    view.setMargins(bottomMargin = view.resources.getDimensionPixelSize(R.dimen.padding_4))
                    view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40f)
                } else {
                    view.setMargins(bottomMargin = view.resources.getDimensionPixelSize(R.dimen.popular_num_margin))
                    view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 50f)
                }

                view.text = vm.content.popularity
            }

        (view as? ViewGroup)?.findViewById<TextView>(R.id.basicStory_summary)?.let {
            // When the resource is false, the summary is hidden; otherwise a null summary is
            // rendered as empty HTML in legacy mode.
            if (it.resources.getBoolean(R.bool.basic_story_show_summary)) {
                it.setTextOrEmpty(HtmlCompat.fromHtml(vm.summary ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY))
            } else {
                it.visibility = View.GONE
            }
        }
    }

    override val badgeLayout: FlexboxLayout?
        get() = (view as? ViewGroup)?.findViewById(R.id.basicStory_categoryBadges)

    override val headlineView: AppCompatTextView?
        get() = view!!.findViewById(R.id.basicStory_heading)

    override val reImageView: AppCompatImageView?
        get() = (view as? ViewGroup)?.findViewById(R.id.story_imageShadow)

    override val imageView: AppCompatImageView?
        get() = view!!.findViewById(R.id.basicStory_image)

    override val metaView: AppCompatTextView?
        get() = view!!.findViewById(R.id.basicStory_meta)
}
