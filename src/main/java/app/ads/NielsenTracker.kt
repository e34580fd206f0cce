/*
 * Keeps one Nielsen AppSdk, built from a remotely configured app id, and sends static view events
 * to it. startPolling looks up the id every ten minutes and builds a new SDK for each distinct id.
 * Assigning the new SDK to sdk closes the previous one and replays the events queued while there
 * was none. onForeground, onSection and onStory send at once when an SDK is present; otherwise
 * they queue the event, keeping at most 100.
 */
package app.ads

import android.app.Application
import app.tasks2.Option
import app.tasks2.toOption
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.nielsen.app.sdk.AppSdk
import com.nielsen.app.sdk.IAppNotifier
import java.util.concurrent.TimeUnit
import kotlin.properties.Delegates
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import nz.co.obretor.news.R
import nz.co.obretor.news.data.source.http.remoteconfig.FirebaseRemoteConfigSource
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

class NielsenTracker(
    private val appContext: Application,
    private val configSource: FirebaseRemoteConfigSource,
) {

    /**
     * The callback fires only on assignment, so it can read pendingActions even though that field
     * is declared below it. A null new value (no id, or a failed build) closes the old SDK, and
     * later events are queued.
     */
    private var sdk: AppSdk? by Delegates.observable<AppSdk?>(null) { _, oldSdk, newSdk ->
        if (oldSdk !== newSdk) {
            oldSdk?.close()
            if (newSdk != null) {
                // Run everything that was queued while no SDK was available
                for (action in pendingActions) {
                    newSdk.action()
                }
                pendingActions.clear()
            }
        }
    }

    /**
     * Each receiver runs against whichever SDK is assigned next. The callers cap the queue at 100
     * by dropping the oldest entries first.
     */
    private val pendingActions = ArrayDeque<AppSdk.() -> Unit>()

    // SDK events are ignored
    private val initSDK = IAppNotifier { _, _, _ -> }

    fun startPolling() {
        // Ticks at 0 and then every 10 minutes on the main thread. Each call starts a separate
        // chain, and its disposable is not kept.
        Observable.interval(0, 10, TimeUnit.MINUTES, AndroidSchedulers.mainThread())
            .switchMapSingle {
                // A newer tick cancels a lookup that is still pending. An empty result becomes
                // Option.none(), which later maps to a null SDK. A failed lookup resubscribes
                // after 10 seconds, which restarts the interval at tick 0.
                configSource.getNeilsenAppId()
                    .map { appId -> appId.toOption() }
                    .defaultIfEmpty(Option.none())
            }
            .retryWhen { errors -> errors.delay(10, TimeUnit.SECONDS, AndroidSchedulers.mainThread()) }
            .distinctUntilChanged()
            .map { idOption ->
                val sdk = try {
                    // Reached only when the id differs from the previous emission, so an unchanged
                    // id keeps the current SDK instead of building another.
                    idOption.value.let { appId ->
                        if (appId != null) {
                            AppSdk(appContext, JSONObject()
                                .put("appid", appId)
                                .put("appversion", "4.17.5 (508)")
                                .put("appname", appContext.getString(R.string.app_name))
                                .put("sfcode", "dcr")
                                .put("nol_devDebug", "DEBUG"), initSDK
                            )
                        } else {
                            null
                        }
                    }
                } catch (e: Exception) {
                    // A constructor failure is treated like a missing id: the current SDK is
                    // closed and events queue again.
                    null
                }
                sdk.toOption()
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ sdk = it.value }, { e ->
                Firebase.crashlytics.log("Failed to initialise Nielsen SDK")
                Firebase.crashlytics.recordException(e)
            })
    }

    fun onForeground() {
        sdk.let { sdk ->
            if (sdk != null) {
                sdk.trackStatic("foreground")
            } else {
                // For example, with 100 actions queued, the 101st is added and the first one is
                // removed.
                pendingActions.addLast { trackStatic("foreground") }
                // Keep only the most recent queued actions
                while (pendingActions.size > 100) {
                    pendingActions.removeFirst()
                }
            }
        }
    }

    fun onSection(sectionId: String) {
        val action: AppSdk.() -> Unit = {
            trackStatic(sectionId)
        }
        sdk.let { sdk ->
            if (sdk != null) {
                sdk.action()
            } else {
                pendingActions.addLast(action)
                // Keep only the most recent queued actions
                while (pendingActions.size > 100) {
                    pendingActions.removeFirst()
                }
            }
        }
    }

    /**
     * Sends one static view event; the work runs on the io scheduler, and any error
     * from the SDK call is swallowed.
     */
    private fun AppSdk.trackStatic(assetId: String) {
        // Runs on an io-scheduler thread, so the SDK call happens off the caller's thread, and the
        // caller does not wait for it.
        Completable.fromAction {
            val metadata = JSONObject()
                .put("type", "static")
                .put("assetid", assetId.replace('/', '-'))
                .put("section", "Acme Media - App")
                .put("segA", "Acme Media - Android")
            try {
                loadMetadata(metadata)
            } catch (e: Exception) {
                // Tracking failures are ignored
            }
        }.subscribeOn(Schedulers.io()).doOnError {}.subscribe({}, {})
    }

    /**
     * Follows the same send-or-queue path as onSection, with the story id as the asset id.
     */
    fun onStory(storyId: String) {
        val action: AppSdk.() -> Unit = {
            trackStatic(storyId)
        }
        sdk.let { sdk ->
            if (sdk != null) {
                sdk.action()
            } else {
                pendingActions.addLast(action)
                // Keep only the most recent queued actions
                while (pendingActions.size > 100) {
                    pendingActions.removeFirst()
                }
            }
        }
    }
}
