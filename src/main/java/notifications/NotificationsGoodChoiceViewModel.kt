/*
 * Marks notification onboarding as shown and notifications as confirmed, refreshes the summary,
 * then navigates back to the root. That navigation happens either after a 2.7-second delay or at
 * once when the user continues or retries. A single loadJob holds the pending delayed navigation,
 * and each immediate path cancels it before navigating.
 */
package notifications

import android.content.res.Resources
import app.content.NewsRepository
import app.content.SummaryRepository
import app.ui.content.BaseContentViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class NotificationsGoodChoiceViewModel(
        summaryRepository: SummaryRepository,
        contentRepository: NewsRepository,
        resources: Resources
) : BaseContentViewModel(summaryRepository, contentRepository, resources) {

    private val ioScope: CoroutineScope = CoroutineScope(Dispatchers.IO)
    private val uiScope: CoroutineScope = CoroutineScope(Dispatchers.Main)
    /**
     * Holds at most one pending delayed navigation; each loadContent call cancels the previous job
     * before storing a new one.
     */
    private var loadJob: Job? = null

    override fun allowsRetry(): Boolean {
        // Cancel the pending delayed navigation before navigating now
        loadJob?.cancel()
        navigateToGoodChoice()
        return true
    }

    private fun navigateToGoodChoice() = navigateTo(NotificationsGoodChoiceDirections.actionPopToRoot())

    override fun loadContent() {
        summaryRepository.setShownNotificationOnboarding(true)
        summaryRepository.setConfirmedNotifications(true)
        summaryRepository.refreshSummary()
        loadJob?.cancel()
        loadJob = ioScope.launch {
            delay(2700)
            if (isActive) {
                // The delay runs on the IO dispatcher, but navigation is posted to the Main
                // dispatcher.
                uiScope.launch {
                    navigateToGoodChoice()
                }
            }
        }
    }

    fun onContinue() {
        loadJob?.cancel()
        navigateToGoodChoice()
    }

}
