package app.ui.items

import android.content.Context
import android.util.AttributeSet
import nz.co.obretor.news.R

/**
 * One story of the life stories group, with its square image.
 */
class LifeStoryCardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    StoryCardView(context, attrs, R.layout.view_life_story_card) {

    override fun getImageUrl(storyVmi: StoryItemVmi): String? = storyVmi.resizedImageUrls2?.square
}
