/*
 * View holder for a featured story tile that gives the image tile base class the views from the
 * feature layout and picks the 16:9 landscape image. Each view property calls findViewById every
 * time it is read, so nothing is cached between binds. After the base theming runs, the RE_NEWS
 * theme turns the headline white and gives it a black padded background span.
 */
package app.ui.items

import android.text.Spannable
import android.text.SpannableString
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import app.ads.ImageLoader
import app.news.tags.ColorPaddingSpan
import app.news.tags.TagCategory
import com.google.android.flexbox.FlexboxLayout
import nz.co.obretor.news.R
import ui.view.ContextDimens

class FeaturedStoryHolder(imageProvider: ImageLoader, parent: ViewGroup) :
    ImageTileHolder<StoryItemVmi>(imageProvider, parent, R.layout.embedded_story_item_feature) {

    /**
     * The headline, image and icon getters use !!, so they throw if itemView is null or the id is
     * missing from the layout; the other getters return null instead.
     */
    override val headlineView: AppCompatTextView
        get() = itemView!!.findViewById(R.id.featuredStory_heading)!!

    override val summaryView: AppCompatTextView?
        get() = itemView!!.findViewById(R.id.featuredStory_body)

    override val metaView: AppCompatTextView?
        get() = itemView!!.findViewById(R.id.featuredStory_meta)

    override val imageView: AppCompatImageView
        get() = itemView!!.findViewById(R.id.featuredStory_image)!!

    /**
     * Uses a safe call on itemView, so this getter returns null rather than throwing when there is
     * no itemView.
     */
    override val reImageView: AppCompatImageView?
        get() = itemView?.findViewById(R.id.story_imageShadow)

    override fun getImageUrl(vm: StoryItemVmi): String? {
        // Returns null when the model has no resizedImageUrls2.
        return vm.resizedImageUrls2?.landscape16by9
    }

    override val iconView: AppCompatImageView
        get() = itemView!!.findViewById(R.id.featuredStory_videoIcon)!!

    override val titleView: AppCompatTextView?
        get() = itemView!!.findViewById(R.id.featuredStory_videoDuration)

    override val badgeLayout: FlexboxLayout?
        get() = itemView?.findViewById(R.id.featuredStory_categoryBadges)

    override fun applyTheme(theme: TagCategory?) {
        // The base theming runs first so the RE_NEWS changes below override whatever it set on the
        // headline.
        super.applyTheme(theme)
        if (theme == TagCategory.RE_NEWS) {
            headlineView.let { headline ->
                headline.setLineSpacing(0F, 1.15f)
                headline.setTextColor(ContextCompat.getColor(headline.context, R.color.brandWhite))

                // The span covers only the text the headline holds at this moment, so this must
                // run after the headline text is bound; text set later would replace the spannable
                // and lose the background.
                val spannable: Spannable = SpannableString(headline.text)
                spannable.setSpan(
                    ColorPaddingSpan(
                        ContextCompat.getColor(headline.context, R.color.brandBlack),
                        ContextDimens.dimenToPx(headline.context, R.dimen.padding_2)
                    ),
                    0,
                    headline.text.length,
                    0
                )
                headline.text = spannable
            }
        }
    }
}
