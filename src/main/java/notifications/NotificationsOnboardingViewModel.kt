/*
 * Drives the notifications onboarding screen for existing users: each choice is recorded as a
 * push-notification analytics event, and onboarding is marked as shown. It also watches the topic
 * list so that one topic ends up selected. Every event carries whether notifications are enabled
 * plus a summary of selected topic titles. The exited flag links the paths: once set by any event,
 * it suppresses the queued abandon event from onLeave and the abandon track in allowsRetry. After
 * an exit, onResumeCheck clears postponed analytics events.
 */
package notifications

import android.content.res.Resources
import app.ads.RelativeTimeFormatter
import app.content.NewsRepository
import app.content.SummaryRepository
import androidx.lifecycle.bindToLifecycle
import app.ui.content.BaseContentViewModel
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import nz.co.obretor.news.AnalyticsTracker
import nz.co.obretor.news.App
import nz.co.obretor.news.data.model.NotificationTopic
import ui.view.NullableStrings

class NotificationsOnboardingViewModel(
    private val analytics: AnalyticsTracker,
    private val timeProvider: RelativeTimeFormatter,
    summaryRepository: SummaryRepository,
    contentRepository: NewsRepository,
    resources: Resources
) : BaseContentViewModel(summaryRepository, contentRepository, resources) {

    /**
     * Set by onExit, by every tracked event and by sendAbandonEvent; reset only in onResumeCheck,
     * where postponed analytics events are also cleared.
     */
    private var exited = false

    private var topics = emptyList<NotificationTopic>()

    init {
        subscribeToTopics()
    }

    override fun allowsRetry(): Boolean {
        trackAbandon()
        markOnboardingShown()

        return super.allowsRetry()
    }

    /**
     * Builds the topic part of analytics events from the titles of selected topics, dropping
     * nulls, then sorting and joining with '|'; selected titles World and Business give
     * "Business|World".
     */
    private fun getTopicsSummary(): String {
        return topics
            .filter { topic: NotificationTopic ->
                summaryRepository.isTopicSelected(topic.topic ?: "")
            }
            .mapNotNull(NotificationTopic::title)
            .sorted()
            .joinToString("|") { it }
            .run {
                // Caps the summary at 100 characters, which may cut a title midway.
                if (length > 100) {
                    substring(0, 100)
                } else {
                    this
                }
            }
    }

    fun onChooseTopics() {
        trackEvent("choose my topics")
        this.navigateTo(NotificationsWhatsNewDirections.actionToOnboardingTopics(false))
    }

    fun onExit() {
        exited = true
        trackEvent("exit")
        markOnboardingShown()
        clearError()
    }

    fun onMaybeLater() {
        trackEvent("maybe later")
        markOnboardingShown()
        summaryRepository.setSkippedNotificationOn(timeProvider.now())
        clearError()
    }

    fun onResumeCheck() {
        if (exited) {
            analytics.clearPostponedEvents()
            exited = false
        }
    }

    fun onLeave() {
        sendAbandonEvent()
    }

    private fun subscribeToTopics() {
        summaryRepository.observeTopics()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ topics ->
                // Store for later (for tracking when abandoning)
                this.topics = topics
                // Ensure one is selected
                if (topics.isNotEmpty()) {
                    // Leaves the selection alone if any topic with a non-empty key is already
                    // selected; otherwise selects the first master topic with no group, if one
                    // exists.
                    if (topics.any { NullableStrings.isNotNullOrEmpty(it.topic) && summaryRepository.isTopicSelected(it.topic!!) }) return@subscribe
                    topics.find { it.isMaster == true && it.group.isNullOrBlank() }
                        ?.topic
                        ?.also(summaryRepository::selectTopic)
                }
            }, {
                // Default to All Stories
                summaryRepository.selectTopic("all-stories")
            }).bindToLifecycle(this)
    }

    private fun trackAbandon() {
        if (!exited) {
            trackEvent("abandon")
        }
    }

    /**
     * Queues rather than tracks the abandon event, and only once: it returns early if any earlier
     * event already set exited.
     */
    private fun sendAbandonEvent() {
        if (exited) return
        exited = true
        val isNotificationsEnabled = summaryRepository.areNotificationsEnabled(App.provider.context)
        analytics.queuePushNotification(
            "abandon",
            EVENT_NOTIFICATIONS_EXISTING_ONBOARD,
            isNotificationsEnabled,
            getTopicsSummary()
        )
    }

    private fun trackEvent(eventName: String) {
        exited = true
        val isNotificationsEnabled = summaryRepository.areNotificationsEnabled(App.provider.context)
        analytics.trackPushNotification(
            eventName,
            EVENT_NOTIFICATIONS_EXISTING_ONBOARD,
            isNotificationsEnabled,
            getTopicsSummary()
        )
    }

    private fun markOnboardingShown() {
        summaryRepository.setShownNotificationOnboarding(true)
    }

    override fun loadContent() {
        summaryRepository.clearTopicSelection()
    }

    companion object {
        private const val EVENT_NOTIFICATIONS_EXISTING_ONBOARD =
            "existing user - notifications just got better"
    }
}
