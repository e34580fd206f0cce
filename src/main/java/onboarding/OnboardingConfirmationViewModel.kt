package onboarding

import android.content.res.Resources
import androidx.navigation.ActionOnlyNavDirections
import app.ads.AppNavDirections
import app.content.NewsRepository
import app.content.SummaryRepository
import app.ui.content.BaseContentViewModel
import app.ui.content.NavigationAction
import nz.co.obretor.news.AnalyticsTracker
import nz.co.obretor.news.App
import nz.co.obretor.news.R

/**
 * The "allow notifications?" step after the topics: Allow leads to the system notification
 * settings when notifications are off there, then to the good-choice screen; Don't allow goes back
 * to the root.
 */
class OnboardingConfirmationViewModel(
    private val isOnboardingFlow: Boolean,
    private val analytics: AnalyticsTracker,
    summaryRepository: SummaryRepository,
    contentRepository: NewsRepository,
    resources: Resources
) : BaseContentViewModel(summaryRepository, contentRepository, resources) {

    /**
     * choiceMade stops the abandon event once a button is used. abandonQueued marks a queued
     * abandon event. awaitingSystemSettings marks a trip to the system settings.
     */
    private var choiceMade = false
    private var abandonQueued = false
    private var awaitingSystemSettings = false

    private val eventLabel: String
        get() = "${if (isOnboardingFlow) "new user" else "existing user"} - allow notifications"

    private fun notificationsEnabled(): Boolean =
        summaryRepository.areNotificationsEnabled(App.provider.context)

    fun onPermissionChoice(allow: Boolean) {
        // This is set first, so leaving for the system settings after Allow does not queue an
        // abandon event in onStopped.
        choiceMade = true
        summaryRepository.setPromptedForNotifications(true)
        summaryRepository.setConfirmedNotifications(allow)
        // The enabled flag here is the system state at the moment of the choice, before any trip
        // to settings.
        analytics.trackPushNotification(if (allow) "allow" else "don't allow", eventLabel, notificationsEnabled(), "")

        when {
            !allow -> navigateTo(AppNavDirections.popToRoot())
            notificationsEnabled() -> navigateTo(ActionOnlyNavDirections(R.id.action_onboardingConfirmationFragment_to_notificationsGoodChoiceFragment))
            else -> {
                // onResumed decides where to go once the user returns from the system settings.
                awaitingSystemSettings = true
                dispatchAction(NavigationAction.OpenNotificationSettings)
            }
        }
    }

    fun onBack() {
        dispatchAction(NavigationAction.NavigateUp)
    }

    fun onResumed() {
        // Coming back drops the postponed events, the abandon event from onStopped among them.
        if (abandonQueued) {
            analytics.clearPostponedEvents()
            abandonQueued = false
        }
        if (awaitingSystemSettings) {
            // Cleared before navigating, so a later resume does not navigate a second time.
            awaitingSystemSettings = false
            if (notificationsEnabled()) {
                navigateTo(ActionOnlyNavDirections(R.id.action_onboardingConfirmationFragment_to_notificationsGoodChoiceFragment))
            } else {
                navigateTo(AppNavDirections.popToRoot())
            }
        }
    }

    fun onStopped() {
        // Only a stop before any choice counts as abandoning the step.
        if (!choiceMade) {
            abandonQueued = true
            analytics.queuePushNotification("abandon", eventLabel, notificationsEnabled(), "")
        }
    }
}
