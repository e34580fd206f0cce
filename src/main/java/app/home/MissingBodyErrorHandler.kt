/*
 * Handles a content error by posting the Content load state to the summary view model and then
 * dispatching a toast with the missing-article-body message.
 */
package app.home

import android.content.res.Resources
import app.error2.AppException as ContentError
import app.ui.content.NavigationAction
import nz.co.obretor.news.R
import nz.co.obretor.news.data.model.LceState

class MissingBodyErrorHandler(private val summaryViewModel: SummaryViewModel, private val resources: Resources) : (ContentError) -> Boolean {
    override operator fun invoke(it: ContentError): Boolean {
        summaryViewModel.postLceState(LceState.Content)
        summaryViewModel.dispatchEvent(
            NavigationAction.ShowToast(
                resources.getString(
                    R.string.error_missing_article_body
                )
            )
        )
        // Always returns true, whichever error was passed in.
        return true
    }
}
