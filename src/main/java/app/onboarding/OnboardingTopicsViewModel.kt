/*
 * Loads notification topics marked for onboarding, turns them into checkable rows and applies row
 * clicks to the topic selection stored in summaryRepository. loadContent clears that selection and
 * subscribes to the repository's topic stream; each emission replaces topicList and rebuilds the
 * rows, which every later method reads. Clicks write to the repository first and then rebuild rows
 * from it, so the rows never hold selection on their own. Button handlers send one analytics event
 * and navigate; the analyticsReported flag, set by each tracking call, stops a later abandon from
 * being reported until resetAnalyticsState clears it.
 */
package app.onboarding

import android.content.res.Resources
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.ads.RelativeTimeFormatter
import app.content.NewsRepository
import app.content.SummaryRepository
import app.ui.content.BaseContentViewModel
import app.list.item.FeedItem
import app.ui.view.hasValue
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import nz.co.obretor.news.AnalyticsTracker
import nz.co.obretor.news.App
import nz.co.obretor.news.data.model.NotificationTopic

class OnboardingTopicsViewModel(
    private val isNewUser: Boolean,
    analyticsProvider: AnalyticsTracker,
    private val timeProvider: RelativeTimeFormatter,
    summaryRepository: SummaryRepository,
    contentRepository: NewsRepository,
    resources: Resources
) : BaseContentViewModel(summaryRepository, contentRepository, resources) {

    private val analytics = analyticsProvider

    /**
     * Starts as an empty list so observers get a value before topics arrive; updated with
     * postValue in buildTopicItems.
     */
    private val topicsLiveData: MutableLiveData<List<FeedItem>> = MutableLiveData(emptyList())
    val topics: LiveData<List<FeedItem>> = topicsLiveData

    private var subscription: Disposable? = null
    /**
     * Only topics flagged usedInOnboarding; stays empty until a non-empty emission arrives.
     */
    private var topicList: List<NotificationTopic> = emptyList()
    /**
     * Key of the fallback topic; buildTopicItems replaces it with the key of an ungrouped master
     * topic when one appears.
     */
    private var selectedTopicName: String? = "all-stories"
    private var analyticsReported = false

    /**
     * A new user gets any pending abandon tracked before the retry; for an existing user the flag
     * is only set, so no abandon is sent afterwards.
     */
    override fun allowsRetry(): Boolean {
        if (isNewUser) {
            reportAbandonIfPending()
        } else {
            analyticsReported = true
        }

        return super.allowsRetry()
    }

    /**
     * Only topics the repository reports as selected and that have a title count. Example:
     * selected titles Sport and Business give "Business|Sport"; a label longer than 100 characters
     * keeps its first 100.
     */
    private fun buildAnalyticsLabel(): String {
        val selectedTags = topicList
            .filter { summaryRepository.isTopicSelected(it.topic.orEmpty()) }
            .mapNotNull { it.title }

        return selectedTags.sorted().joinToString(separator = "|", transform = TOPIC_TITLE_FORMATTER)
            .let { label -> if (label.length > 100) label.substring(0..99) else label }
    }

    private fun reportAbandonIfPending() {
        if (!analyticsReported) trackOnboardingEvent("abandon")
    }

    /**
     * Unlike trackOnboardingEvent, this hands the event to queuePushNotification and reports the
     * phone's notification setting unchanged.
     */
    private fun reportAbandon() {
        if (analyticsReported) return
        analyticsReported = true

        val notificationsEnabled = summaryRepository.areNotificationsEnabled(
            App.provider.context
        )

        analytics.queuePushNotification(
            "abandon",
            "${if (isNewUser) "new user" else "existing user"} - notifications that matter to you",
            notificationsEnabled,
            buildAnalyticsLabel(),
        )
    }

    /**
     * Completion always reports push as enabled, whatever the phone setting.
     */
    private fun reportComplete() {
        trackOnboardingEvent("complete", forcePushEnabled = true)
    }

    private fun markOnboardingSeen() {
        summaryRepository.setShownNotificationOnboarding(true)
        summaryRepository.setPromptedForNotifications(true)
    }

    /**
     * The flag is set before anything else, so a later abandon is skipped. A non-null
     * forcePushEnabled replaces the phone's notification setting in the report.
     */
    private fun trackOnboardingEvent(eventName: String, forcePushEnabled: Boolean? = null) {
        analyticsReported = true
        val phoneNotificationsOn = summaryRepository.areNotificationsEnabled(
            App.provider.context
        )

        analytics.trackPushNotification(
            eventName,
            "${if (isNewUser) "new user" else "existing user"} - notifications that matter to you",
            forcePushEnabled ?: phoneNotificationsOn,
            buildAnalyticsLabel()
        )
    }

    /**
     * Called before continuing, so leaving with nothing checked still stores the fallback topic.
     */
    private fun ensureSelection() {
        val anyTopicSelected = topicList.any {
            summaryRepository.isTopicSelected(it.topic.orEmpty())
        }

        // If no onboarding topic is selected, selectedTopicName is selected.
        if (!anyTopicSelected) {
            summaryRepository.selectTopic(selectedTopicName)
        }
    }

    /**
     * New users always go to confirmation with the flag true. Existing users with phone
     * notifications on go to the good-choice screen on continue, after reporting completion, or
     * pop to the root otherwise; with notifications off they go to confirmation with the flag
     * false.
     */
    private fun navigateForward(isContinueClick: Boolean) {
        if (isNewUser) {
            navigateTo(
                OnboardingTopicsFragmentDirections.actionToConfirmation(true)
            )
            return
        }

        val pushNotificationsEnabled = summaryRepository.areNotificationsEnabled(
            App.provider.context
        )

        if (pushNotificationsEnabled) {
            if (isContinueClick) {
                reportComplete()
                navigateTo(OnboardingTopicsFragmentDirections.actionToNotificationsGoodChoice())
            } else {
                navigateTo(OnboardingTopicsFragmentDirections.actionPopToRoot())
            }
        } else {
            navigateTo(
                OnboardingTopicsFragmentDirections.actionToConfirmation(false)
            )
        }
    }

    /**
     * Exit also records the notification onboarding and prompt as shown.
     */
    fun onExitClicked() {
        markOnboardingSeen()
        analyticsReported = true
        trackOnboardingEvent("exit")
        saveSelectedTopics()
        navigateForward(isContinueClick = false)
    }

    /**
     * Unlike exit and maybe-later, continue keeps the checked topics as they are and does not call
     * saveSelectedTopics.
     */
    fun onContinueClicked() {
        ensureSelection()
        trackOnboardingEvent("continue")
        navigateForward(isContinueClick = true)
    }

    fun onMaybeLaterClicked() {
        // The current time is stored as the skip time before the selection is saved and the event
        // tracked.
        summaryRepository.setSkippedNotificationOn(timeProvider.now())
        saveSelectedTopics()
        trackOnboardingEvent("maybe later")
        navigateForward(isContinueClick = false)
    }

    /**
     * Drops the tracker's postponed events and allows abandon to be reported again, but only after
     * something was reported.
     */
    fun resetAnalyticsState() {
        if (analyticsReported) {
            analytics.clearPostponedEvents()
            analyticsReported = false
        }
    }

    fun onAbandon() {
        reportAbandon()
    }

    private fun handleTopicClick(topicItem: OnboardingTopicItem) {
        summaryRepository.peek = true

        // For a master row: an ungrouped master, or the fallback topic, selects every other
        // onboarding topic; a grouped master selects the fallback and, when the passed row has
        // isChecked false, deselects the non-master topics of its group.
        if (topicItem.isMasterTopic) {
            val isMasterTopic = topicItem.group.isNullOrBlank() || topicItem.topic == selectedTopicName

            if (isMasterTopic) {
                topicList.forEach { topic ->
                    val topicName = topic.topic
                    if (topicName != null && topicName.hasValue() && topicName != topicItem.topic) {
                        summaryRepository.selectTopic(topicName)
                    }
                }
            } else {
                summaryRepository.selectTopic(selectedTopicName)

                // For a grouped master being unchecked, each non-master topic in the same group is
                // deselected.
                if (!topicItem.isChecked && topicItem.group.hasValue()) {
                    topicList.filter { topic -> topic.group.orEmpty() == topicItem.group }
                        .forEach { topicInGroup ->
                            if (topicInGroup.isMaster != true) {
                                topicInGroup.topic?.let { summaryRepository.deselectTopic(it) }
                            }
                        }
                }
            }
        } else {
            // For a non-master row, each master topic that is ungrouped, is the fallback, or
            // shares the clicked row's group gets selected.
            topicList
                .filter { topic ->
                    topic.isMaster == true
                }.forEach { masterTopic ->
                    val isMasterTopic = masterTopic.group.isNullOrBlank() ||
                            masterTopic.topic == selectedTopicName ||
                            masterTopic.group == topicItem.group

                    if (isMasterTopic) {
                        masterTopic.select()
                    }
                }
        }

        // The clicked topic then follows the row's isChecked value, which can undo a selection
        // made above for the same key.
        topicItem.topic?.let { topicName ->
            if (topicItem.isChecked) {
                summaryRepository.selectTopic(topicName)
            } else {
                summaryRepository.deselectTopic(topicName)
            }
        }

        buildTopicItems()
    }

    /**
     * Deselects the fallback topic, then selects every other onboarding topic that has a key.
     */
    private fun saveSelectedTopics() {
        summaryRepository.deselectTopic(selectedTopicName)
        topicList.forEach { topic ->
            topic.topic?.let { name ->
                if (name != selectedTopicName) {
                    summaryRepository.selectTopic(name)
                }
            }
        }
    }

    private fun buildTopicItems() {
        // True when any onboarding topic is selected in the repository; when false, the fallback
        // row is shown checked although nothing is stored for it.
        val onlyMasterTopic = topicList.any { topic ->
            summaryRepository.isTopicSelected(topic.topic.orEmpty())
        }

        topicsLiveData.postValue(topicList
            .mapNotNull { topic ->
                val topicName = topic.topic
                // Rows need a non-blank key, which serves as both id and topic.
                if (topicName.isNullOrBlank()) {
                    return@mapNotNull null
                }

                val trimmedGroup: String = topic.group?.trim() ?: ""

                // An ungrouped master updates selectedTopicName during the mapping, so rows after
                // it are compared with the new key while rows before it used the old one.
                if (trimmedGroup.isEmpty() && topic.isMaster == true) {
                    selectedTopicName = topic.topic
                }

                OnboardingTopicItem(
                    id = topicName,
                    topic = topicName,
                    group = trimmedGroup,
                    isMasterTopic = topic.isMaster == true,
                    title = topic.title ?: topicName,
                    isChecked = (!onlyMasterTopic && topicName == selectedTopicName)
                        || summaryRepository.isTopicSelected(topicName),
                    onTopicClick = {
                        handleTopicClick(it)
                    }
                )
            }
        )
    }

    /**
     * A topic with a null key is skipped.
     */
    private fun NotificationTopic.select() {
        topic?.run {
            summaryRepository.selectTopic(this)
        }
    }

    /**
     * The selection is cleared first so the screen starts with nothing stored, and the earlier
     * subscription is disposed so only one stream feeds topicList.
     */
    override fun loadContent() {
        summaryRepository.clearTopicSelection()

        subscription?.dispose()

        val notificationsObservable = summaryRepository.observeTopics()
            .observeOn(AndroidSchedulers.mainThread())

        notificationsObservable.subscribeWithErrorHandling(
            onSubscribe = {
                subscription = it
            },
            onNext = { topics: List<NotificationTopic> ->
                if (topics.isNotEmpty()) {
                    // An empty emission keeps the previous list but still rebuilds the rows.
                    topicList = topics.filter { it.usedInOnboarding == true }
                }

                buildTopicItems()
            },
            onError = {
                super.onError(it)
                true
            }
        )
    }

    /**
     * joinToString passes each title through this unchanged.
     */
    private object TOPIC_TITLE_FORMATTER : (String) -> CharSequence {
        override fun invoke(topic: String): CharSequence = topic
    }
}
