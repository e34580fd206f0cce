/*
 * Builds the notification settings screen as a list of FeedItems: a master status row, then group
 * header rows and topic rows, published through items. loadContent subscribes to the repository's
 * notification topics on the main thread, stores any non-empty result in topics and calls
 * rebuildItems; on error, only the master row is posted. Taps on a row go through onRowToggled,
 * which changes topic selections in SummaryRepository, rebuilds the list, tracks the change and
 * then either opens system settings or resubscribes. expandedGroups and masterTopic are state
 * shared by rebuildItems and onRowToggled, and rebuildItems sets masterTopic.
 */
package app.notifications

import android.content.res.Resources
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.content.NewsRepository
import app.content.SummaryRepository
import app.ui.content.BaseContentViewModel
import app.ui.content.NavigationAction
import app.list.item.FeedItem
import app.util.livedata.readOnly
import app.util.text.isNotNullNorBlank
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import nz.co.obretor.news.AnalyticsTracker
import nz.co.obretor.news.App
import nz.co.obretor.news.data.model.NotificationTopic

class NotificationSettingsViewModel(
        private val analyticsProvider: AnalyticsTracker,
        summaryRepository: SummaryRepository,
        contentRepository: NewsRepository,
        resources: Resources
) : BaseContentViewModel(summaryRepository, contentRepository, resources) {

    private var disposable: Disposable? = null

    /**
     * Holds the system notification state last seen, so refreshOnResume rebuilds only when that
     * state has changed.
     */
    private var notificationsEnabled: Boolean = areNotificationsEnabled()

    /**
     * Starts with just the master row, so the list is not empty before topics arrive.
     */
    private val mutableItems =
            MutableLiveData<List<FeedItem>>(
                    listOf(createMasterItem(notificationsEnabled))
            )

    internal val items: LiveData<List<FeedItem>> = mutableItems.readOnly()

    private var topics: List<NotificationTopic> = emptyList()

    /**
     * Holds lowercased group names, so expanding and collapsing ignores case.
     */
    private val expandedGroups = HashSet<String>()
    /**
     * Starts as "all-stories"; rebuildItems replaces it with the topic of any master topic that
     * has no group.
     */
    private var masterTopic: String? = "all-stories"

    internal fun areNotificationsEnabled(): Boolean =
            summaryRepository.areNotificationsEnabled(App.provider.context)

    /**
     * The click label and tracked state are the opposite of isChecked: a checked row tracks
     * "notifications off" with false, then sends the user to system settings.
     */
    internal fun createMasterItem(isChecked: Boolean) =
            NotificationsStatusVmi(
                    isChecked,
                    {
                        trackSettingChange(
                                "notifications ${if (isChecked) "off" else "on"}",
                                !isChecked)
                        openSystemSettings()
                    }
            )

    /**
     * Example: selected titles "Sport" and "Business" give "Business|Sport"; the result is cut to
     * 100 characters, and a null topic code is checked as "".
     */
    private fun joinTopicTitles(): String {
        val subscribedTopics = topics.filter { summaryRepository.isTopicSelected(it.topic ?: "") }
        val originalTopicsList = subscribedTopics.mapNotNull { it.title }
        var result = originalTopicsList.sorted().joinToString("|")
        if (result.length > 100) {
            result = result.substring(0, 100)
        }
        return result
    }

    private fun rebuildItems() {
        val notificationsGlobarlyEnabled = areNotificationsEnabled()
        val newItems =
                arrayListOf<FeedItem>(
                        createMasterItem(notificationsGlobarlyEnabled)
                )
        // A header is added only when the lowercased group differs from the previous topic's
        // group, so a group's topics must sit next to each other in topics, or the header repeats;
        // leading ungrouped topics get no header.
        var previousGroupTitle = ""

        var hasPreviousVmi = false

        topics.forEachIndexed { index, topic ->
            val topicName = topic.topic

            // Topics with a blank code produce no row and do not change header tracking.
            if (topicName.isNullOrBlank()) {
                return@forEachIndexed
            }

            val groupTitle = topic.group?.trim() ?: ""

            val normalizedGroupTitle = groupTitle.lowercase()

            if (normalizedGroupTitle != previousGroupTitle) {
                val isGroupExpanded = expandedGroups.contains(normalizedGroupTitle)

                // An empty group still updates previousGroupTitle but adds no header row.
                if (normalizedGroupTitle.isNotEmpty()) {
                    val groupVmi =
                            NotificationSettingsGroupVmi(
                                    group = groupTitle,
                                    isEnabled = notificationsGlobarlyEnabled,
                                    isExpanded = isGroupExpanded,
                                    showDivider = hasPreviousVmi,
                                    onGroupClickListener = ::toggleGroup
                            )

                    newItems.add(groupVmi)
                    hasPreviousVmi = true
                }

                previousGroupTitle = normalizedGroupTitle
            }

            // store the master topic in a variable to make it easier to get later
            if (groupTitle.isEmpty() && topic.isMaster == true) {
                masterTopic = topic.topic
            }

            // A collapsed group keeps its header but hides its topics; ungrouped topics are always
            // shown.
            if (!topic.group.isNullOrBlank() && !expandedGroups.contains(topic.group.lowercase())) {
                return@forEachIndexed
            }

            // Grouped rows get level 1. Bottom spacing goes only to the row for topics' last
            // index, so no row gets it if that last topic is skipped.
            val vmi =
                    NotificationSettingsVmi(
                            id = topicName,
                            topic = topicName,
                            group = topic.group,
                            isMasterTopic = topic.isMaster == true,
                            title = topic.title
                                    ?: topicName,
                            level = if (normalizedGroupTitle.isNotBlank()) 1 else 0,
                            isEnabled = notificationsGlobarlyEnabled,
                            isChecked = summaryRepository.isTopicSelected(topicName),
                            showDivider = hasPreviousVmi,
                            showBottomSpacing = index == topics.lastIndex,
                            onNotificationSettingsClick = ::onRowToggled
                    )
            newItems.add(vmi)
            hasPreviousVmi = true
        }

        mutableItems.postValue(newItems)
    }

    private fun openSystemSettings() {
        dispatchAction(NavigationAction.OpenNotificationSettings)
    }

    /**
     * When enabled is not passed, the live system notification state is tracked.
     */
    private fun trackSettingChange(label: String, enabled: Boolean? = null) {
        analyticsProvider.trackPushNotification(
                label,
                "app settings",
                enabled
                        ?: summaryRepository.areNotificationsEnabled(App.provider.context),
                joinTopicTitles()
        )
    }

    internal fun toggleGroup(title: String) {
        val normalizedTitle = title.lowercase()

        if (expandedGroups.contains(normalizedTitle)) {
            expandedGroups.remove(normalizedTitle)
        } else {
            expandedGroups.add(normalizedTitle)
        }

        rebuildItems()
    }

    /**
     * vmi.isChecked is the state before the tap; the row is rebuilt rather than changed in place.
     */
    internal fun onRowToggled(vmi: NotificationSettingsVmi) {
        val wasChecked = vmi.isChecked

        if (vmi.isMasterTopic) {
            // Tapping an ungrouped master or the overall master deselects every other topic that
            // has a code. The tapped topic is then toggled below, so it ends as the only
            // selection.
            if (vmi.group.isNullOrBlank() || vmi.topic == masterTopic) {
                topics.forEach {
                    if (it.topic?.let { topic -> topic.isNotNullNorBlank() } ==
                                    true &&
                                    it.topic != vmi.topic
                    ) {
                        it.topic?.let { topicCode ->
                            summaryRepository.deselectTopic(topicCode)
                        }
                    }
                }
            } else {
                // Checking a group's master deselects that group's non-master topics; the group is
                // compared as the raw string, without trimming or lowercasing.
                if (!vmi.isChecked && vmi.group.isNotNullNorBlank()) {
                    topics.forEach {
                        if ((it.group
                                        ?: "") == vmi.group && it.isMaster != true) {
                            it.topic?.let { topicCode ->
                                summaryRepository.deselectTopic(topicCode)
                            }
                        }
                    }
                }

                // Any other group master tap also clears the overall master topic.
                if (vmi.topic != masterTopic) {
                    summaryRepository.deselectTopic(masterTopic)
                }
            }
        } else {
            // uncheck the master topics without a group, the overall master topic
            // and the master topic of the current group
            val groupMasterTopics = topics.filter { it.isMaster == true }

            groupMasterTopics.forEach {
                if (it.group.isNullOrBlank() || it.topic == masterTopic ||
                                it.group == vmi.group
                ) {
                    it.topic?.let { topicCode ->
                        summaryRepository.deselectTopic(topicCode)
                    }
                }
            }
        }

        // Runs after the deselections above, so the tapped topic ends opposite to its earlier
        // state even if one of them cleared it.
        vmi.topic?.let {
            if (vmi.isChecked) {
                summaryRepository.deselectTopic(it)
            } else {
                summaryRepository.selectTopic(it)
            }
        }

        rebuildItems()

        // Tracked after rebuildItems, so joinTopicTitles reports the new selection. Unchecking is
        // labelled "remove <title>".
        trackSettingChange(if (wasChecked) {
            "remove ${vmi.title}"
        } else {
            vmi.title
        })

        if (!areNotificationsEnabled()) {
            openSystemSettings()
        } else {
            summaryRepository.subscribeAllTopics()
        }

        // Clears the cached subscriptions and marks them as changed after every toggle.
        summaryRepository.setCachedSubscriptions(null)
        summaryRepository.setSubscriptionsChanged(true)
    }

    /**
     * Fires once per mark: the "enter settings" mark is removed before tracking, so later loads do
     * not repeat it.
     */
    fun trackEnterSettings() {
        if (analyticsProvider.isEventTracked("enter settings")) {
            analyticsProvider.removeTrackedEvent("enter settings")
            trackSettingChange("enter settings")
        }
    }

    internal fun refreshOnResume() {
        val enabled = areNotificationsEnabled()

        // If topics never loaded, a change triggers a full load instead of a rebuild.
        if (notificationsEnabled != enabled) {
            notificationsEnabled = enabled
            if (topics.isEmpty()) {
                // The topics have not been populated, so let's load them
                loadContent()
            } else {
                // The topics have been populated, but the status of the notification settings has
                // changed,
                // so we just rebuild the list of items
                rebuildItems()
            }
        }

        // Resubscribes on every resume while notifications are enabled, even with no change.
        if (enabled) {
            summaryRepository.subscribeAllTopics()
        }
    }

    override fun loadContent() {
        // Disposes the previous subscription so repeated loads do not stack observers.
        disposable?.dispose()
        summaryRepository.observeNotificationTopics()
                .observeOn(AndroidSchedulers.mainThread()).subscribeWithErrorHandling({
            // A null or empty emission keeps the earlier topics, but the list is still rebuilt.
            if ((it?.size
                            ?: 0) > 0) {
                topics = it
            }

            rebuildItems()
            trackEnterSettings()
        }, {
            mutableItems.postValue(
                    listOf(
                            createMasterItem(
                                    notificationsEnabled
                            )
                    )
            )
            trackEnterSettings()
            onError(it)
            true
        }, {
            disposable = it
        })
    }
}
