/*
 * Hero-sized story card. The base story holder does the binding, and this class supplies the hero
 * layout's views, the 16:9 landscape image URL, rounded image corners and the bottom divider. A
 * hidden divider is set INVISIBLE rather than gone, so it keeps its space. For the RE_NEWS tag the
 * headline is restyled as white text on a black padded highlight span. Views are looked up with
 * findViewById on each access; some lookups are non-null asserted and others are nullable.
 */
package app.ui.items

import app.ads.ImageLoader
import android.graphics.Outline
import android.text.SpannableString
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.google.android.flexbox.FlexboxLayout
import nz.co.obretor.news.R
import app.news.tags.ColorPaddingSpan
import app.news.tags.TagCategory
import ui.view.dimenPx

class HeroStoryCard(imageProvider: ImageLoader, parent: ViewGroup) : BaseStoryCardHolder<HeroStoryVmi>(
    imageProvider, parent, R.layout.component_story_item_hero
) {

    override fun applyTheme(tag: TagCategory?) {
        super.applyTheme(tag)

        // Runs after the base theme, so these settings override it. The span wraps whatever text
        // the headline holds at this point, from index 0 to its length.
        if (tag == TagCategory.RE_NEWS) {
            headlineView.apply {
                setLineSpacing(0f, 1.15f)
                setTextColor(ContextCompat.getColor(context, R.color.brandWhite))

                val s = SpannableString(text)
                s.setSpan(
                    ColorPaddingSpan(
                        color = ContextCompat.getColor(context, R.color.brandBlack),
                        padding = context.dimenPx(R.dimen.padding_2)
                    ),
                    0, text.length, 0
                )
                text = s
            }
        }
    }

    override fun getImageUrl(vm: HeroStoryVmi): String? {
        return vm.resizedImageUrls2?.landscape16by9
    }

    override fun bind(vm: HeroStoryVmi) {
        super.bind(vm)

        // add rounded corners
        val corner = imageView.resources.getDimension(R.dimen.hero_story_image_corner)
        // A corner of 0 turns clipping off but leaves any earlier outline provider in place.
        if (corner > 0) imageView.outlineProvider = RoundedCornerOutline(corner)
        imageView.clipToOutline = corner > 0

        (view as ViewGroup?)?.findViewById<View>(R.id.heroStory_bottomDivider)?.visibility =
            if (vm.showBottomDivider) View.VISIBLE else View.INVISIBLE
    }

    override val badgeLayout: FlexboxLayout?
        get() = (view as ViewGroup?)?.findViewById(R.id.heroStory_categoryBadges)

    override val headlineView: AppCompatTextView
        get() = (view!! as ViewGroup).findViewById(R.id.heroStory_heading)!!

    override val reImageView: AppCompatImageView?
        get() = (view as ViewGroup?)?.findViewById(R.id.story_imageShadow)

    override val imageView: AppCompatImageView
        get() = (view!! as ViewGroup).findViewById(R.id.heroStory_image)!!

    override val metaView: AppCompatTextView?
        get() = (view!! as ViewGroup).findViewById(R.id.heroStory_meta)

    override val summaryView: AppCompatTextView?
        get() = (view!! as ViewGroup).findViewById(R.id.heroStory_body)

    /**
     * In this layout, titleView maps to the video duration view.
     */
    override val titleView: AppCompatTextView?
        get() = (view!! as ViewGroup).findViewById(R.id.heroStory_videoDuration)

    override val iconView: AppCompatImageView
        get() = (view!! as ViewGroup).findViewById(R.id.heroStory_videoIcon)!!

    class RoundedCornerOutline(private val radius: Float) : ViewOutlineProvider() {
        override fun getOutline(view: View?, outline: Outline?) {
            // Rounds the view's full bounds with the given radius; the view is asserted non-null.
            outline?.setRoundRect(0, 0, view!!.width, view.height, radius)
        }
    }
}
