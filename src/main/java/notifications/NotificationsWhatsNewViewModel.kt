package notifications

import android.content.res.Resources
import app.content.NewsRepository
import app.content.SummaryRepository
import app.ui.content.BaseContentViewModel

class NotificationsWhatsNewViewModel(
        summaryRepository: SummaryRepository,
        contentRepository: NewsRepository,
        resources: Resources
) : BaseContentViewModel(summaryRepository, contentRepository, resources) {

    /**
     * A forced retry asks the repository to refresh before the error is cleared; otherwise only
     * the error state is reset.
     */
    fun onRetry(forceRefresh: Boolean) {
        if (forceRefresh) {
            summaryRepository.refreshSummary()
        }
        clearError()
    }
}
