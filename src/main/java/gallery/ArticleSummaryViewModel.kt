/*
 * A content view model with an optional headline and body: dismiss always calls clearError, while
 * loadContent calls it only when the headline is null or empty.
 */
package gallery

import android.content.res.Resources
import app.content.NewsRepository
import app.content.SummaryRepository
import app.ui.content.BaseContentViewModel

class ArticleSummaryViewModel(
    val headline: String?,
    val body: String?,
    summaryRepository: SummaryRepository,
    contentRepository: NewsRepository,
    resources: Resources
) : BaseContentViewModel(summaryRepository, contentRepository, resources) {

    fun dismiss() {
        clearError()
    }

    /**
     * A non-empty headline means loading does nothing here.
     */
    override fun loadContent() {
        if (headline.isNullOrEmpty()) {
            clearError()
        }
    }
}
