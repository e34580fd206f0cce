package notifications

import android.content.res.Resources
import app.ads.AppNavDirections
import app.content.NewsRepository
import app.content.SummaryRepository
import app.ui.content.BaseContentViewModel
import app.ui.content.NavigationAction
import nz.co.obretor.news.App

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

    /**
     * Records the answer to the notification request, sends an allowing user whose notifications
     * are off to the system notification settings, and closes the request.
     */
    fun onNotificationChoice(allowed: Boolean) {
        summaryRepository.setPromptedForNotifications(true)
        summaryRepository.setConfirmedNotifications(allowed)
        if (allowed && !summaryRepository.areNotificationsEnabled(App.provider.context)) {
            dispatchAction(NavigationAction.OpenNotificationSettings)
        }
        navigateTo(AppNavDirections.popToRoot())
    }
}
