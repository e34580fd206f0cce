package res

import nz.co.obretor.news.R

/** Keys of the tags ui.view stores on views. */
object ViewTags {
    /**
     * A resource id, so it can serve as a key for View.setTag(key, value), which accepts only
     * resource ids as keys.
     */
    val viewTag_visibilityAnim get() = R.id.viewTag_visibilityAnim
}
