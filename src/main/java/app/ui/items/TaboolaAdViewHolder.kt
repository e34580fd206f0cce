/*
 * Hosts a Taboola classic ad unit inside a feed item. Each bind clears the container, asks the ad
 * manager for a new unit from the view model's screen id and page data, tags it with the dark mode
 * flag, adds it to the container and fetches its content. Clicks on the unit are reported through
 * the current and the legacy analytics configs when each is present. The container is looked up in
 * onViewCreated, so bind relies on that having run first.
 */
package app.ui.items

import android.content.res.Configuration
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import app.ads.TaboolaAdManager
import app.feed.decor.BaseViewHolder
import app.feed.decor.DarkThemeAware
import com.taboola.android.TBLClassicUnit
import app.feed.diff.ListUpdater
import nz.co.obretor.news.AnalyticsTracker
import nz.co.obretor.news.R

class TaboolaAdViewHolder(
    private val taboolaAdProvider: TaboolaAdManager,
    private val analyticsProvider: AnalyticsTracker,
    parent: ViewGroup,
) : BaseViewHolder<ViewGroup, TaboolaAdVmi>(parent, R.layout.component_taboola_ad),
    ListUpdater<TaboolaAdVmi>,
    DarkThemeAware
{
    override val isDark: Boolean
        get() = vm?.isDarkTheme == true

    private var taboolaUnit: TBLClassicUnit? = null
    private var adContainer: FrameLayout? = null
    // The adapter position taken at bind time; it stays NO_POSITION until the first bind.
    private var adPosition: Int = RecyclerView.NO_POSITION

    override fun onViewCreated(view: ViewGroup) {
        super.onViewCreated(view)
        // Empties any container held from before, then takes the container of the new view.
        adContainer?.removeAllViews()
        adContainer = view.findViewById(R.id.adContainer)
    }

    override fun bind(vm: TaboolaAdVmi) {
        super.bind(vm)
        this.vm = vm
        adPosition = adapterPosition
        this.vm = vm

        // Remove any existing views and cleanup
        adContainer?.removeAllViews()
        // Missing page fields are passed as empty strings, and the success and failure callbacks
        // do nothing. The trailing lambda handles clicks and receives the destination.
        taboolaUnit = null

        // Generate and create new Taboola ad unit
        taboolaUnit = taboolaAdProvider.createUnit(
            locationId = vm.screenId,
            pageUrl = vm.content.pageUrl ?: "",
            pageType = vm.content.pageType ?: "",
            placementName = vm.content.placementName ?: "",
            mode = vm.content.placementMode ?: "",
            onSuccessCallback = { },
            onFailureCallback = { },
        ) { destination: String? ->
            run {
                // Each config that is present produces its own event, so with both configs set one
                // click is reported twice.
                vm.additional?.analyticsConfig?.let { config ->
                    val properties = HashMap<String, String>()
                    properties["destination"] = destination ?: ""
                    val event = config.getEvent("taboolaClick")
                    // The category defaults to advertisment only when neither the event's
                    // properties nor the base properties define one. For example, a base category
                    // of news leaves only destination in the map.
                    if (event?.properties == null || !event.properties.containsKey("category")) {
                        if (config.baseProperties == null || !config.baseProperties.containsKey("category")) {
                            properties["category"] = "advertisment"
                        }
                    }
                    analyticsProvider.trackConfigEvent("taboolaClick", config, properties)
                }
            }
            run {
                vm.additional?.legacyAnalyticsConfig?.let { legacyConfig ->
                    val properties = HashMap<String, String>()
                    properties["destination"] = destination ?: ""
                    val event = legacyConfig.getEvent("taboolaClick")
                    if (event?.properties == null || !event.properties.containsKey("category")) {
                        if (legacyConfig.baseProperties == null || !legacyConfig.baseProperties.containsKey("category")) {
                            properties["category"] = "advertisment"
                        }
                    }
                    // The legacy config goes through logConfigEvent instead of trackConfigEvent,
                    // and it builds its properties the same way.
                    analyticsProvider.logConfigEvent("taboolaClick", legacyConfig, properties)
                }
            }
        }

        // Dark mode is taken from the night-mode bits of the resource configuration, not from the
        // view model's isDarkTheme.
        val isDarkMode = (view!!.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        val extraProperties = HashMap<String, String>()
        extraProperties["darkMode"] = if (isDarkMode) "true" else "false"
        taboolaUnit?.setUnitExtraProperties(extraProperties)

        // Add Taboola ad unit to container and fetch content
        try {
            // The unit is inserted at index 0 with wrap-content width and height.
            taboolaUnit?.let { unit ->
                adContainer?.addView(
                    unit,
                    0,
                    ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                )
            }
        } catch (e: Exception) {
            // If adding the unit throws, the manager clears its state for this screen id;
            // fetchContent below still runs.
            taboolaAdProvider.clearLocation(vm.screenId)
        }
        taboolaUnit?.fetchContent()
    }
}
