/*
 * Binds a featured story card from the component_story_item_feature layout and hands the base card
 * holder its views through getters that call findViewById on every access. bind adds the bottom
 * divider's visibility after the base binding, and applyTheme restyles the headline only for the
 * RE_NEWS category.
 */
package app.ui.items

import android.text.SpannableString
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.google.android.flexbox.FlexboxLayout
import ui.view.dimenPx
import nz.co.obretor.news.R
import app.ads.ImageLoader
import app.news.tags.ColorPaddingSpan
import app.news.tags.TagCategory

class FeaturedStoryViewHolder(
    imageProvider: ImageLoader, parent: ViewGroup)
    : BaseStoryCardHolder<FeatureStoryVmi>(
        imageProvider,
        parent,
        R.layout.component_story_item_feature)
{
    /**
     * Uses a safe call and may be null; the other views below assert view with !! and
     * throw if it is absent.
     */
    override val badgeLayout: FlexboxLayout?
        get() = view?.findViewById(R.id.featuredStory_categoryBadges)

    /**
     * The non-null views assert both the view and the lookup result, so a layout without these ids
     * throws on access. The nullable ones below assert only the view itself.
     */
    override val headlineView: AppCompatTextView
        get() = view!!.findViewById(R.id.featuredStory_heading)!!

    override val summaryView: AppCompatTextView?
        get() = view!!.findViewById(R.id.featuredStory_body)

    override val imageView: AppCompatImageView
        get() = view!!.findViewById(R.id.featuredStory_image)!!

    override val metaView: AppCompatTextView?
        get() = view!!.findViewById(R.id.featuredStory_meta)

    override val iconView: AppCompatImageView
        get() = view!!.findViewById(R.id.featuredStory_videoIcon)!!

    override val titleView: AppCompatTextView?
        get() = view!!.findViewById(R.id.featuredStory_videoDuration)

    /**
     * Returns null when resizedImageUrls2 is null, and only the 16:9 landscape variant is ever
     * used.
     */
    override fun getImageUrl(vm: FeatureStoryVmi): String? = vm.resizedImageUrls2?.landscape16by9

    override fun bind(vm: FeatureStoryVmi) {
        super.bind(vm)
        // INVISIBLE rather than GONE keeps the divider's space, so the card height stays the same
        // whether or not the divider shows.
        view?.findViewById<View>(R.id.featuredStory_bottomDivider)?.visibility = if (vm.showBottomDivider) View.VISIBLE else View.INVISIBLE
    }

    override fun applyTheme(tagCategory: TagCategory?) {
        super.applyTheme(tagCategory)
        // Runs after super.applyTheme, so these headline settings take effect on top of whatever
        // the base theme set.
        if (tagCategory == TagCategory.RE_NEWS) {
            headlineView.setLineSpacing(0F, 1.15F) // Adjust line height
            headlineView.setTextColor(ContextCompat.getColor(headlineView.context, R.color.brandWhite))
            // Add highlight to text
            val spannableText = SpannableString(headlineView.text)
            // Wraps the whole headline, from index 0 to its length and with flags 0, in a
            // ColorPaddingSpan using brandBlack and padding_2 in pixels.
            spannableText.setSpan(
                ColorPaddingSpan(ContextCompat.getColor(headlineView.context, R.color.brandBlack), headlineView.context.dimenPx(R.dimen.padding_2)),
                0,
                headlineView.text.length,
                0
            )
            // Assigning the spanned copy replaces the headline text, so the highlight lasts only
            // until the text is set again.
            headlineView.text = spannableText
        }
    }

    /**
     * Looked up with a safe call like badgeLayout, so it is null when the view is absent or the
     * layout has no story_imageShadow.
     */
    override val reImageView: AppCompatImageView?
        get() = view?.findViewById(R.id.story_imageShadow)
}
