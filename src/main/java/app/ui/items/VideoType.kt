package app.ui.items

import androidx.annotation.IdRes
import nz.co.obretor.news.R

/**
 * How a video row is shown; each kind has its own view type.
 */
enum class VideoType(@IdRes val typeResId: Int) {
    NORMAL(R.id.viewType_video),
    SOCIAL(R.id.viewType_video_social),
    UP_NEXT(R.id.viewType_video_upNext),
}
