/*
 * Sends app analytics events to a Segment client and page views to the Chartbeat tracker, adding
 * install, session, device and app instance identifiers to each Segment payload. Public tracking
 * methods build string maps and pass them through buildPayload or buildLegacyPayload, then hand
 * the result to sendTrack or trackSegmentEvent. A companion object holds a weak reference to the
 * most recent Segment client, so building a new tracker closes the old client, and it also holds
 * an environment value that sendTrack falls back on. Push notification events can be stored in
 * PrefStore through queuePushNotification and sent later by sendPostponedEvents, which then clears
 * both stored slots.
 */
package nz.co.obretor.news

import android.app.Application
import com.chartbeat.androidsdk.Tracker
import com.google.android.gms.common.util.DeviceProperties
import com.segment.analytics.Analytics
import com.segment.analytics.Properties
import app.tasks2.decryptWithPackage
import util.ref.wrapWeak
import app.ads.RelativeTimeFormatter
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.UUID
import nz.co.obretor.news.data.model.AnalyticsConfig
import nz.co.obretor.news.data.model.PostponedAnalyticsEvent
import nz.co.obretor.news.data.source.persistence.PrefStore

class AnalyticsTracker(
    private val context: Application,
    private val prefStore: PrefStore,
    private val timeProvider: RelativeTimeFormatter,
    analyticsKey: String = "YWVlZWJiZmYtMTJiNi00NTdlLWE1ZjMtZmJiZTJlNmEyNjIxnhwnYnbnw7ia+X3Omp25YbXLTTdlvJmfPI8yyFqRTXs"
) {

    companion object {
        /**
         * Weak reference to the client built by the newest instance, so a later instance can flush
         * and shut it down without keeping it alive.
         */
        private var sharedClientRef: WeakReference<Analytics>? = null
        private var enabled = true

        /**
         * Environment used by sendTrack only when a payload has no non-blank "environment" value
         * of its own; null falls back to an empty string.
         */
        private var environment: String? = null
        fun setEnvironment(value: String?) {
            this.environment = value
        }
    }

    /**
     * Read once per tracker, so every payload from this instance carries the same client id.
     */
    private val installId = prefStore.getInstallId()
    /**
     * Random per instance: a new AnalyticsTracker starts a new session id even within the same
     * process.
     */
    private val sessionId = UUID.randomUUID().toString()

    private val analytics: Analytics

    init {
        // Previously shared client, if still alive, before a new one replaces it
        sharedClientRef?.get()?.let {
            it.flush()
            it.shutdown()
        }
        // The key is passed through decryptWithPackage with the application context before it
        // reaches the builder.
        analytics = Analytics.Builder(
                context,
                analyticsKey.decryptWithPackage(context)
        )
            .trackApplicationLifecycleEvents()
            .logLevel(Analytics.LogLevel.NONE)
            .build()
        sharedClientRef = wrapWeak(analytics)
    }

    /**
     * Event names registered by callers. Being a set, adding a name twice keeps one entry, and a
     * single remove clears it.
     */
    private val activeEvents = HashSet<String>()

    fun logEvent(
        eventName: String,
        eventLabel: String,
        eventCategory: String,
        additionalParams: Map<String, String>
    ) {
        // Make this a no-op
    }

    fun logConfigEvent(
        event: String,
        config: AnalyticsConfig?,
        extraProperties: Map<String, String> = emptyMap()
    ) {
        // Nothing
    }

    private fun onTrackEvent(name: String, properties: Properties) {
        // No-op
    }

    /**
     * Sends one gallery image view as two events: a legacy camelCase payload and a snake_case
     * "click_article_image" payload.
     */
    @Suppress("unused")
    fun trackGalleryImage(
        title: String?,
        url: String?,
        source: String?,
        index: Int,
        total: Int,
        fullscreen: Boolean,
        label: String?,
        env: String?,
        path: String?
    ) {
        val postponed = HashMap<String, String>().apply {
            // toString() on a null argument stores the text "null" rather than leaving the key
            // out.
            this["galleryTitle"] = title.toString()
            this["imageURL"] = url.toString()
            this["imageSource"] = source.toString()
            // Index is zero-based and the reported position is one-based, e.g. index 0 of 5 is
            // sent as itemPosition "1" and totalItems "5".
            this["itemPosition"] = (index + 1).toString()
            this["totalItems"] = total.toString()
            this["fullScreen"] = if (fullscreen) "1" else "0"
            this["category"] = "gallery"
            this["label"] = label.toString()
            this["action"] = "image_shown"
            this["environment"] = env.toString()
        }
        onTrackEvent("imageShown", buildLegacyPayload(AnalyticsConfig.Event("image_shown", postponed)))

        // A null or blank path becomes "/", and sendTrack also maps an empty source_location to
        // "/".
        val galleryPath = if (path.isNullOrBlank()) {
            "/"
        } else {
            path
        }

        val mapV2 = HashMap<String, String>().apply {
            this["gallery_title"] = title.toString()
            this["image_url"] = url.toString()
            this["image_source"] = source.toString()
            this["item_position"] = (index + 1).toString()
            this["total_items"] = total.toString()
            this["full_screen"] = if (fullscreen) "1" else "0"
            this["category"] = "gallery"
            this["label"] = label.toString()
            this["environment"] = env.toString()
            this["source_location"] = galleryPath
        }

        sendTrack("click_article_image", buildPayload(AnalyticsConfig.Event("click_article_image", mapV2)))
    }

    /**
     * Reads both stored events from PrefStore, replays each one that is present with missing
     * fields as empty strings, then clears both slots whether or not either was sent.
     */
    fun sendPostponedEvents() {
        getPostponedLegacyEvent()?.let {
            logEvent(
                eventName = it.eventName.orEmpty(),
                eventLabel = it.label.orEmpty(),
                eventCategory = it.category.orEmpty(),
                additionalParams = it.additional
            )
        }
        getPostponedEvent()?.let {
            trackEvent(
                eventName = it.eventName.orEmpty(),
                eventLabel = it.label.orEmpty(),
                eventCategory = it.category.orEmpty(),
                additionalParams = it.additional
            )
        }
        setPostponedLegacyAnalytics(null)
        setPostponedAnalytics(null)
    }

    /**
     * Caller params are copied first, so the nav_place written after them always wins over a
     * caller-supplied nav_place.
     */
    fun trackNavClick(
        eventLabel: String,
        altRoute: String? = null,
        additionalParams: Map<String, String>? = null
    ) {
        trackEvent(
            eventName = "click_nav",
            eventLabel = eventLabel,
            eventCategory = "navigation",
            additionalParams = HashMap<String, String>().apply {
                additionalParams?.let { putAll(it) }
                // With no altRoute, the label is lowercased with the root locale, e.g. "Home"
                // gives nav_place "home".
                put("nav_place", altRoute ?: eventLabel.lowercase(Locale.ROOT))
            }
        )
    }

    /**
     * Emits a legacy event named after the action, with space-separated keys, and a
     * "push_notification" event with snake_case keys whose action and list values are lowercased.
     */
    fun trackPushNotification(
        action: String,
        label: String,
        enabled: Boolean,
        notificationList: String
    ) {
        val properties = HashMap<String, String>().apply {
            put("Notification status", if (enabled) "on" else "off")
            put("Notification list", notificationList)
        }
        logEvent(
            eventName = action,
            eventLabel = label,
            eventCategory = "push notifications",
            additionalParams = properties
        )

        val propertiesV2 = HashMap<String, String>().apply {
            put("notification_action", action.lowercase(Locale.ROOT))
            put("notification_status", if (enabled) "on" else "off")
            put("notification_list", notificationList.lowercase(Locale.ROOT))
        }
        trackEvent(
            eventName = "push_notification",
            eventLabel = label,
            eventCategory = "push notifications",
            additionalParams = propertiesV2
        )
    }

    /**
     * Stores postponed events so they can be sent later
     *
     * @param event legacy event to send later
     * @param eventV2 event to send later
     */
    fun setPostponedEvents(event: PostponedAnalyticsEvent?, eventV2: PostponedAnalyticsEvent?) {
        setPostponedLegacyAnalytics(event)
        setPostponedAnalytics(eventV2)
    }

    /**
     * Clears all postponed events.
     */
    fun clearPostponedEvents() {
        setPostponedLegacyAnalytics(null)
        setPostponedAnalytics(null)
    }

    /**
     * Add event to set of tracked events
     *
     * @param eventName the event name to add
     */
    fun addTrackedEvent(eventName: String) {
        activeEvents.add(eventName)
    }

    /**
     * Remove event from set of tracked events
     *
     * @param eventName the event name to remove
     */
    fun removeTrackedEvent(eventName: String) {
        activeEvents.remove(eventName)
    }

    /**
     * Track a screen
     *
     * @param event configured segment event
     * @param params configured params for segment call
     */
    fun trackScreen(
        event: AnalyticsConfig?,
        params: AnalyticsConfig?,
    ) {
        // Only the "screen" entry of params is used; when params is null or has no such entry,
        // nothing is sent.
        params?.getEvent("screen")?.let {
            trackSegmentEvent(it.name, buildPayload(it))
        }
    }

    /**
     * Track a segment call
     */
    private fun trackSegmentEvent(
        name: String,
        properties: Properties,
    ) = analytics.screen(name, properties)

    /**
     * Track an article scroll, collection legacy and segment properties for analytics
     *
     * @param event legacy config event
     * @param paramsEvent segment config event
     * @param depth scroll depth
     */
    fun trackScroll(
        event: AnalyticsConfig?,
        paramsEvent: AnalyticsConfig?,
        depth: Int,
        extra: Map<String, String>? = null
    ) {
        // scrollDepth is written after the config properties, so it replaces any configured value
        // with the same key.
        event?.getEvent("scroll")?.let {
            val scrollPayload = buildLegacyPayload(it)
            scrollPayload.put("scrollDepth", depth)
            onTrackEvent(it.name, scrollPayload)
        }
        paramsEvent?.getEvent("scroll")?.let {
            val scrollPayload = buildPayload(it)
            scrollPayload.put("scroll_depth", depth)
            // extra is applied after scroll_depth, so an extra "scroll_depth" key would replace
            // the measured depth.
            extra?.let { scrollPayload.putAll(it) }
            sendTrack(it.name, scrollPayload)
        }
    }

    /**
     * Helper function to just track event
     *
     * @param event name of the configured event
     * @param config event config
     * @param extraProperties extra content to add to payload
     */
    fun trackConfigEvent(
        event: String,
        config: AnalyticsConfig?,
        extraProperties: Map<String, String>
    ) {
        // Sends nothing when config is null or has no entry for this event name.
        config?.getEvent(event)?.let {
            sendTrack(it.name, buildPayload(it, extraProperties),)
        }
    }

    /**
     * Chartbeat view tracking: registers the view first, then sets the sections and authors.
     */
    fun trackView(viewId: String, title: String?, sections: List<String>, authors: String) {
        Tracker.trackView(context, viewId, title)
        Tracker.setSections(sections)
        Tracker.setAuthors(authors)
    }

    fun trackSectionLeft(sectionId: String) {
        // Adds a trailing slash when missing, e.g. "news" becomes "news/" and "news/" is
        // unchanged.
        Tracker.userLeftView(if (!sectionId.endsWith("/")) "$sectionId/" else sectionId)
    }

    /**
     * Reported as a nav click whose nav_place is always "Back Arrow", while the label tells the
     * top and bottom arrows apart.
     */
    fun trackBackArrow(locationId: String, destinationId: String, top: Boolean) {
        trackNavClick(
            eventLabel = (if (top) "Top back arrow" else "Bottom back arrow"),
            altRoute = "Back Arrow",
            additionalParams = hashMapOf(
                "source_location" to locationId,
                "destination" to destinationId
            )
        )
    }

    fun trackEvent(
        eventName: String,
        eventLabel: String,
        eventCategory: String,
        additionalParams: Map<String, String>
    ) {
        val properties = HashMap<String, String>()
        properties.putAll(additionalParams)
        // label and category are set after the caller's map, so they replace any "label" or
        // "category" keys it contained.
        properties["label"] = eventLabel
        properties["category"] = eventCategory

        sendTrack(
            eventName,
            buildPayload(
                AnalyticsConfig.Event(
                    eventName
                ),
                properties
            ),
        )
    }

    /**
     * Order of puts decides precedence: event properties and then additional values can replace
     * client_id, session and timestamp, but the endpoint, Firebase and schema fields written last
     * always win.
     */
    private fun buildPayload(
        event: AnalyticsConfig.Event,
        additional: Map<String, String> = mapOf()
    ): Properties {
        val properties = Properties().apply {
            put("client_id", installId)
            put("tvnz_session_id", sessionId)
            put("hit_timestamp", timeProvider.formatIsoDateTime())
            // Event properties may be null, e.g. for events built from a name alone in trackEvent,
            // in which case only the fixed fields and additional values are added.
            event.properties?.entries?.forEach {
                put(it.key, it.value)
            }
            additional.entries.forEach {
                put(it.key, it.value)
            }
            put("endpoint", "android")
            put("endpoint_detail", if (DeviceProperties.isTablet(context.resources)) "tablet" else "phone")
            put("firebasesdk_app_instance_id", App.appInstanceId)
            put("firebasesdk_session_id", App.sessionId)
            put("event_schema", "tvnz_measurement_plan_v1")
        }
        return properties
    }

    /**
     * Same precedence rules as buildPayload, with camelCase keys and no event_schema field.
     */
    private fun buildLegacyPayload(
        event: AnalyticsConfig.Event,
        additional: Map<String, String> = mapOf()
    ): Properties {
        val properties = Properties().apply {
            put("clientID", installId)
            put("sessionID", sessionId)
            put("hitTimestamp", timeProvider.formatIsoDateTime())
            event.properties?.entries?.forEach {
                put(it.key, it.value)
            }
            additional.entries.forEach {
                put(it.key, it.value)
            }
            put("endpoint", "android")
            put("endpointDetail", if (DeviceProperties.isTablet(context.resources)) "tablet" else "phone")
            put("firebaseAppInstanceID", App.appInstanceId)
            put("firebaseSessionID", App.sessionId)
        }
        return properties
    }

    /**
     * Every Segment track call goes through here, so these defaults apply to all track events but
     * not to screen calls.
     */
    private fun sendTrack(event: String, properties: Properties) {
        // Only an exact empty string is replaced. A missing key stays missing and a blank but
        // non-empty value is kept.
        if(properties.get("source_location") == "") {
            properties.put("source_location", "/")
        }
        val environment = properties.get("environment")?.toString()
        // Covers a missing key, a null value and a blank string alike.
        if(environment.isNullOrBlank()) {
            properties.put("environment", AnalyticsTracker.environment ?: "")
        }
        analytics.track(event, properties)
    }

    /**
     * Returns 1 for a null or blank page without touching PrefStore. Otherwise the counter key
     * comes from the page's hash code, e.g. "abc" has hash 96354 and gives key "v_96354".
     */
    fun nextCounter(page: String?): Int {
        return when {
            page.isNullOrBlank() -> {
                1
            }

            else -> {
                return prefStore.getAndIncreaseCounter("v_" + page.hashCode())
            }
        }
    }

    fun isEventTracked(eventName: String): Boolean {
        return activeEvents.contains(eventName)
    }

    /**
     * Builds the same two payloads as trackPushNotification but stores them instead of sending,
     * replacing whatever events were already stored. sendPostponedEvents sends them later.
     */
    fun queuePushNotification(action: String, label: String, enabled: Boolean, notificationList: String) {
        val properties = HashMap<String, String>().apply {
            put("Notification status", if (enabled) "on" else "off")
            put("Notification list", notificationList)
        }
        val postponed = PostponedAnalyticsEvent(
            eventName = action,
            label = label,
            category = "push notifications",
            additional = properties
        )

        val propertiesV2 = HashMap<String, String>().apply {
            put("notification_action", action.lowercase(Locale.ROOT))
            put("notification_status", if (enabled) "on" else "off")
            put("notification_list", notificationList.lowercase(Locale.ROOT))
        }
        val event = PostponedAnalyticsEvent(
            eventName = "push_notification",
            label = label,
            category = "push notifications",
            additional = propertiesV2
        )

        setPostponedEvents(postponed, event)
    }

    /**
     * Both stored events live in single PrefStore slots, so at most one of each kind is held at a
     * time.
     */
    private fun getPostponedEvent(): PostponedAnalyticsEvent? =
        prefStore.postponedAnalytics

    private fun getPostponedLegacyEvent(): PostponedAnalyticsEvent? =
        prefStore.postponedLegacyAnalytics


    private fun setPostponedAnalytics(event: PostponedAnalyticsEvent?) {
        prefStore.postponedAnalytics = event
    }

    private fun setPostponedLegacyAnalytics(event: PostponedAnalyticsEvent?) {
        prefStore.postponedLegacyAnalytics = event
    }

}
