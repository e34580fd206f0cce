/*
 * Initialises Taboola from a remotely configured publisher id and hands out classic ad units for a
 * screen location and placement. fetchPublisherInfo polls for the id and sets ready once
 * Taboola.init has succeeded. Until then getPage returns null, so createUnit and preloadUnit
 * produce nothing. Pages are cached per location id, and preloaded units are held weakly under a
 * "location-placement" key. clearLocation drops a location's page together with every cached unit.
 */
package app.ads

import android.app.Application
import app.tasks2.Option
import app.tasks2.toOption
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.taboola.android.TBLClassicPage
import com.taboola.android.TBLClassicUnit
import com.taboola.android.TBLPublisherInfo
import com.taboola.android.Taboola
import java.lang.ref.WeakReference
import java.util.HashSet
import java.util.concurrent.TimeUnit
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import nz.co.obretor.news.data.source.http.remoteconfig.FirebaseRemoteConfigSource

class TaboolaAdManager(
    private val appContext: Application,
    private val configSource: FirebaseRemoteConfigSource,
) {
    /**
     * Set to true on the first successful init and never reset, so a later missing id leaves the
     * earlier setup in use.
     */
    private var ready = false
    /**
     * Keyed by location id. The first pageUrl and pageType used for a location fix its page until
     * clearLocation removes it.
     */
    private val pages = hashMapOf<String, TBLClassicPage>()
    /**
     * Page ids cached for each location, filled by getPage and read by clearLocation.
     */
    private val locationPages = hashMapOf<String, HashSet<String>>()
    /**
     * Weak references, so a preloaded unit that nothing else holds can be collected, and
     * createUnit then builds a new one.
     */
    private val units = hashMapOf<String, WeakReference<TBLClassicUnit?>>()
    private var publisherInfo: TBLPublisherInfo? = null

    fun fetchPublisherInfo() {
        // Polls every 10 minutes from tick 0 and cancels a stale lookup when a new tick arrives.
        // It retries 10 seconds after a failure and reacts only when the id changes.
        Observable.interval(0, 10, TimeUnit.MINUTES, AndroidSchedulers.mainThread())
            .switchMapSingle {
                configSource.getTaboolaPublisherId()
                    .map { publisherId -> publisherId.toOption() }
                    .defaultIfEmpty(Option.none())
            }
            .retryWhen { errors -> errors.delay(10, TimeUnit.SECONDS, AndroidSchedulers.mainThread()) }
            .distinctUntilChanged()
            .map { idOption ->
                val info = try {
                    val info = idOption.value.let {
                        if (it != null) {
                            TBLPublisherInfo(it)
                        } else {
                            null
                        }
                    }
                    if (info != null) {
                        // Runs inside map on whichever thread the lookup emits on. An exception
                        // here yields none, so ready and publisherInfo keep their earlier values.
                        Taboola.init(info)
                        info
                    } else {
                        null
                    }
                } catch (e: Exception) {
                    null
                }
                info.toOption()
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ info ->
                if (info.value != null) {
                    this.ready = true
                    this.publisherInfo = info.value
                }
            }, { e ->
                Firebase.crashlytics.log("Failed to initialise Taboola SDK")
                Firebase.crashlytics.recordException(e)
            })
    }

    fun createUnit(
        locationId: String,
        pageUrl: String,
        pageType: String,
        placementName: String,
        mode: String,
        flags: Int = 0,
        onSuccessCallback: (() -> Unit)? = null,
        onFailureCallback: (() -> Unit)? = null,
        onItemClickCallback: ((String) -> Unit)? = null,
    ): TBLClassicUnit? {
        try {
            val classicListener = TaboolaListener(
                onItemClickCallback,
                onSuccessCallback,
                onFailureCallback,
            )

            // For example, locationId "home" and placementName "feed" give the key "home-feed",
            // the same key preloadUnit stores under.
            val unitLocationName = "$locationId-$placementName"
            val unit = units[unitLocationName]?.get()
            if (unit != null) {
                // A preloaded unit already fetched its content with the default listener;
                // replacing the listener routes later callbacks to this caller.
                unit.setTBLClassicListener(classicListener)
                return unit
            }

            val page = getPage(locationId, pageUrl, pageType)

            if (page != null) {
                // A newly built unit is returned without fetchContent being called here.
                return page.build(
                    appContext,
                    placementName,
                    mode,
                    flags,
                    classicListener,
                )
            }
        } catch (e: Exception) {
            // Logged only when DebugFlags.isCrashReportingEnabled() returns true. Every failure
            // path returns null.
            if (DebugFlags.isCrashReportingEnabled()) {
                val message = "Failed to get Taboola ad"
                if (message.isNotEmpty()) {
                    Firebase.crashlytics.log(message)
                }
                Firebase.crashlytics.recordException(e)
            }
        }
        return null
    }

    private fun getPage(
        locationId: String,
        pageUrl: String,
        pageType: String,
    ): TBLClassicPage? {
        if (!ready) return null
        val existingPage = pages[locationId]
        if (existingPage != null) {
            return existingPage
        }
        val newPage = Taboola.getClassicPage(pageUrl, pageType)
        // A null page from Taboola throws here. Both callers catch the exception, so the result is
        // null or no preload.
        pages[locationId] = newPage!!
        // The set stored under a location holds that location id itself, which is the key
        // clearLocation later removes from pages.
        locationPages.getOrPut(locationId) { HashSet() }.add(locationId)
        return newPage
    }

    companion object

    fun preloadUnit(
        locationId: String,
        pageUrl: String,
        pageType: String,
        placementName: String,
        mode: String,
        flags: Int = 0,
    ) {
        try {
            val page = getPage(locationId, pageUrl, pageType)
            if (page != null) {
                val unit = page.build(
                    appContext,
                    placementName,
                    mode,
                    flags,
                    TaboolaDefaultListener(),
                )
                // Starts loading content now, so a later createUnit with the same key can return a
                // unit that already has it.
                unit?.fetchContent()
                // Stored even when build returned null; createUnit then finds no unit and builds a
                // fresh one.
                units["$locationId-$placementName"] = WeakReference(unit)
            }
        } catch (e: Exception) {
            if (DebugFlags.isCrashReportingEnabled()) {
                val message = "TaboolaDebug: Failed to get Taboola ad"
                if (message.isNotEmpty()) {
                    Firebase.crashlytics.log(message)
                }
                Firebase.crashlytics.recordException(e)
            }
        }
    }

    fun clearLocation(locationId: String) {
        if (locationId.isBlank()) return
        for (pageId in locationPages[locationId].orEmpty()) {
            pages.remove(pageId)
        }
        // Clears the units of every location, not only the given one, while pages keeps the
        // entries of other locations.
        units.clear()
    }
}
