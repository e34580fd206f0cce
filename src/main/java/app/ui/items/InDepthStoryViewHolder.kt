/*
 * Binds an in-depth story view model to its headline, image and body views through the story base
 * class. It makes the item background transparent and chooses between the 4:3 and 16:9 image
 * renditions from a ratio resource.
 */
package app.ui.items

import android.graphics.Color
import android.util.TypedValue
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import app.ads.ImageLoader
import nz.co.obretor.news.R

class InDepthStoryViewHolder(
    imageProvider: ImageLoader,
    parent: ViewGroup,
) : AbstractStoryViewHolder<InDepthStoryVmi>(
    imageProvider,
    parent,
    R.layout.view_in_depth_story_item,
    true
) {
    override val headlineView: AppCompatTextView?
        get() = view?.findViewById<AppCompatTextView?>(R.id.indepth_item_heading)

    override val imageView: AppCompatImageView?
        get() = view?.findViewById<AppCompatImageView?>(R.id.indepth_item_image)

    override val summaryView: AppCompatTextView?
        get() = view?.findViewById<AppCompatTextView?>(R.id.indepth_item_body)

    override fun onViewCreated(view: ViewGroup) {
        super.onViewCreated(view)
        // Overrides any background the layout sets so whatever lies behind the item shows through.
        view.setBackgroundColor(Color.TRANSPARENT)
    }

    override fun getImageUrl(vm: InDepthStoryVmi): String? {
        val resources = view?.resources ?: return vm.resizedImageUrls2?.landscape16by9
        val imageRatioValue = TypedValue()
        // Reads the dimen as a plain float ratio, not as a pixel size.
        resources.getValue(R.dimen.in_depth_image_ratio, imageRatioValue, true)
        val imageRatio = imageRatioValue.float
        // Only ratios strictly above 1.34 take 16:9; 1.34 itself and smaller ratios take 4:3. For
        // example, 1.5 gives 16:9 and 1.0 gives 4:3.
        return if (imageRatio > 1.34) {
            vm.resizedImageUrls2?.landscape16by9
        } else {
            vm.resizedImageUrls2?.landscape4by3
        }
    }
}
