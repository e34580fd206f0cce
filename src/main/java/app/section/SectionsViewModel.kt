/*
 * Drives the sections shortcut menu and the navigation that starts from it. observeUpdates must
 * run before the menu works: it subscribes to the shortcut list, which fills both the sections
 * LiveData and the currentSections snapshot that onSectionClicked indexes by position. It also
 * subscribes to update info and sends the user to a required-update screen when the minimum
 * version is too high. A click publishes the section id through the summary repository's subject,
 * can log analytics to the legacy and the new configs through trackNavigation, and navigates
 * unless the call only refreshes. The recommended-update dialog result is handled here, and every
 * other dialog tag goes to the base class.
 */
package app.section

import android.content.DialogInterface
import android.content.res.Resources
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import app.ads.AppNavDirections
import app.ads.RelativeTimeFormatter
import app.content.NewsRepository
import app.content.SummaryRepository
import app.ui.content.BaseContentViewModel
import app.ui.content.NavigationAction
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import nz.co.obretor.news.AnalyticsTracker
import nz.co.obretor.news.data.model.AnalyticsConfig
import nz.co.obretor.news.data.model.SectionInfo
import nz.co.obretor.news.data.service.notification.FirebasePushService

class SectionsViewModel(
    summaryRepository: SummaryRepository,
    contentRepository: NewsRepository,
    private val analyticsProvider: AnalyticsTracker,
    private val timeProvider: RelativeTimeFormatter,
    resources: Resources
) : BaseContentViewModel(summaryRepository, contentRepository, resources) {

    /**
     * Replaced on each distinct shortcut emission; while it is still empty, a click resolves to a
     * null section and the id "/".
     */
    private var currentSections = listOf<SectionInfo.Section>()
    /**
     * Stops observeUpdates from subscribing twice; only the update-info stream's onFinally clears
     * it.
     */
    private var observing = false

    val sections = MutableLiveData<List<SectionInfo.Section>>()
    val loading = MutableLiveData(false)

    fun clearLoading() {
        loading.postValue(false)
    }

    /**
     * Shows loading only while the repository reports that shortcuts exist.
     */
    fun refreshLoading() = loading.postValue(summaryRepository.hasShortcuts())

    fun onSectionClicked(
        position: Int,
        sourceLocation: String?,
        recordEvent: Boolean,
        refreshOnly: Boolean
    ) {
        // getOrNull gives null for a position outside the list instead of throwing.
        val section: SectionInfo.Section? = currentSections.getOrNull(position)
        // Analytics are sent only when consumeFirstEmission returns true and the section has
        // additional data.
        if (contentRepository.consumeFirstEmission()) {
            section?.additional?.let {
                trackNavigation(
                    it.legacyAnalyticsConfig,
                    it.analyticsConfig,
                    "shortcutMenu",
                    section.title ?: "",
                    sourceLocation ?: "/"
                )
            }
        }
        // The id is published even when the section is null, using "/" as the fallback.
        summaryRepository.getSectionIdSubject().onNext(section?.id ?: "/")
        // With refreshOnly, only the id is published; otherwise read states are reset when
        // recordEvent is true, and then the section screen opens.
        if (!refreshOnly) {
            if (recordEvent) {
                contentRepository.resetReadStates()
            }
            navigateTo(AppNavDirections.toSection())
        }
    }

    /**
     * Each non-null config gets its own event: legacy through logConfigEvent with category
     * "Navigation", new through trackConfigEvent with "navigation". A default label or category is
     * added only if neither the config's base properties nor the named event's properties already
     * define that key. For example, if the base properties contain "label", props holds only
     * source_location and category.
     */
    fun trackNavigation(
        legacy: AnalyticsConfig?,
        new: AnalyticsConfig?,
        eventName: String,
        label: String,
        sourceLocation: String
    ) {
        legacy?.also {
            val props = mutableMapOf<String, String>()
            props["source_location"] = sourceLocation
            if (!(it.baseProperties?.containsKey("label") == true || it.getEvent(eventName)?.properties?.containsKey(
                    "label"
                ) == true)
            ) {
                props["label"] = label
            }
            if (!(it.baseProperties?.containsKey("category") == true || it.getEvent(eventName)?.properties?.containsKey(
                    "category"
                ) == true)
            ) {
                props["category"] = "Navigation"
            }
            analyticsProvider.logConfigEvent(eventName, it, props)
        }
        new?.also {
            val props = mutableMapOf<String, String>()
            props["source_location"] = sourceLocation
            if (!(it.baseProperties?.containsKey("label") == true || it.getEvent(eventName)?.properties?.containsKey(
                    "label"
                ) == true)
            ) {
                props["label"] = label
            }
            if (!(it.baseProperties?.containsKey("category") == true || it.getEvent(eventName)?.properties?.containsKey(
                    "category"
                ) == true)
            ) {
                props["category"] = "navigation"
            }
            analyticsProvider.trackConfigEvent(eventName, it, props)
        }
    }

    override fun onDialogButton(tag: String, which: Int, extra: Bundle?) {
        if (tag == "recommendedUpdate") {
            // The prompt time is stored for any button, so dismissing the dialog also counts as
            // seen.
            summaryRepository.setRecommendedVersionSeenOn(timeProvider.now())
            if (which == DialogInterface.BUTTON_POSITIVE) {
                dispatchAction(NavigationAction.UpdateConfirmed)
            }
        } else super.onDialogButton(tag, which, extra)
    }

    fun observeUpdates() {

        if (observing) return

        observing = true

        // Errors are not handled by the helper and loading is not shown; when this stream
        // finishes, observing is reset so that a later call subscribes again.
        summaryRepository.observeUpdateInfo()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWithErrorHandling(
                {
                    val lastPrompt = summaryRepository.getRecommendedVersionSeenOn()
                    val now = timeProvider.now()
                    // result is not used
                    val skip = lastPrompt?.plusDays(7)?.let { date -> date > now } ?: false
                    // Navigation happens only when minVersion is greater than 508: a value of 509
                    // navigates, and 508 does nothing.
                    if (508L < it.minVersion) {
                        navigateTo(
                            AppNavDirections.updateRequired(
                                it.minMessage
                            )
                        )
                    }
                }, onFinally = {
                    observing = false
                }, loadingIndication = {}, handleErrors = false
            )
        // distinctUntilChanged skips equal lists, and doOnNext updates the snapshot before
        // LiveData sees the list, so a clicked position indexes the list the UI was given.
        summaryRepository.observeShortcuts()
            .distinctUntilChanged()
            .doOnNext { currentSections = it }
            .subscribeToLiveData(sections)

        // Runs on every call that gets past the observing guard, after both subscriptions are set
        // up.
        FirebasePushService.initialize()
        analyticsProvider.sendPostponedEvents()
    }

    fun refresh() {
        summaryRepository.refresh()
        // The should-refresh flag is cleared right after a refresh is requested.
        summaryRepository.setShouldRefresh(false)
    }
}
