package nz.co.obretor.news.data.source.http.remoteconfig

import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Single as RxSingle
import io.reactivex.rxjava3.subjects.ReplaySubject
import nz.co.obretor.news.R
import nz.co.obretor.news.data.model.DeepLinkConfig
import nz.co.obretor.news.data.model.UpdateInfo
import nz.co.obretor.news.data.source.http.interceptor.NotificationApiInterceptor
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import app.ads.DebugFlags
import app.tasks2.toCompletable
import app.tasks2.toMaybe

/**
 * Source for retrieving values from Firebase Remote Config.
 */
class FirebaseRemoteConfigSource(moshi: Moshi) {
    /**
     * Parses the deep_link_rules value as a JSON array of DeepLinkConfig.
     */
    private val deepLinkConfigAdapter = moshi.adapter<List<DeepLinkConfig>>(
        Types.newParameterizedType(List::class.java, DeepLinkConfig::class.java)
    )

    /**
     * Internal subject to ensure the initializing tasks execute *before* we do anything.
     */
    private val appliedConfig = ReplaySubject.createWithSize<Boolean>(1)

    /**
     * Defaults are applied as soon as this source is constructed; every read waits on
     * appliedConfig.
     */
    private val remoteConfig = Firebase.remoteConfig
        .apply {
            // The subject completes on either outcome, so readers never wait forever when defaults
            // fail.
            Completable.complete().andThen(setDefaultsAsync(R.xml.remote_config_defaults).toCompletable())
                .subscribe(
                    {
                        // Successfully initialised
                        appliedConfig.onNext(true)
                        appliedConfig.onComplete()
                    },
                    {
                        // Failures are only reported when Crashlytics is enabled, but
                        // initialisation continues either way.
                        if (DebugFlags.isCrashReportingEnabled()) {
                            Firebase.crashlytics.log("Failed to initialise Firebase Remote Config")
                            Firebase.crashlytics.recordException(it)
                        }

                        // Initialisation failed, continue without the defaults
                        appliedConfig.onNext(false)
                        appliedConfig.onComplete()
                    }
                )
        }

    /**
     * Gets the deep link config from Firebase Remote Config and parse it as a set of config.
     *
     * @return [RxSingle] containing a list of the parsed [DeepLinkConfig]s.
     */
    fun getDeepLinkConfig(): RxSingle<List<DeepLinkConfig>> = updateRemoteConfig().andThen(
        RxSingle.fromCallable {
            // An empty value or a JSON null both end as an empty list; malformed JSON errors the
            // single.
            getRemoteConfigString("deep_link_rules").takeIf { it.isNotEmpty() }?.let {
                deepLinkConfigAdapter.fromJson(it)
            }.orEmpty()
        }
    )

    /**
     * Gets the Nielsen APP id from firebase.
     *
     * Returns a maybe with the ID inside, so we don't break if it's not applied (it's fine to leave it blank and
     * just fail silently without affecting here)
     */
    fun getNeilsenAppId(): Maybe<String> {
        return updateRemoteConfig().andThen(
            Maybe.fromCallable {
                // Blank values become an empty string, so the Maybe emits "" rather than
                // completing empty.
                remoteConfig.getString("nielsen_app_id").takeIf { it.isNotBlank() }.orEmpty()
            }
        )
    }

    /**
     * Gets the Taboola publisher ID from firebase.
     *
     * Returns a maybe with the ID inside, so we don't break if it's not applied (it's fine to leave it blank and
     * just fail silently without affecting here)
     */
    fun getTaboolaPublisherId(): Maybe<String> {
        return updateRemoteConfig().andThen(
            Maybe.fromCallable {
                remoteConfig.getString("taboola_publisher_id").takeIf { it.isNotBlank() }.orEmpty()
            }
        )
    }

    /**
     * Parse the update information for this app
     *
     * @return [RxSingle] containing the parsed [UpdateInfo].
     */
    fun getUpdateInfo(): RxSingle<UpdateInfo> = updateRemoteConfig().andThen(
        RxSingle.fromCallable {
            // Long keys fall back to the Remote Config default of 0 when unset and no default is
            // given.
            UpdateInfo(
                minVersion = getRemoteConfigLong("min_version"),
                recommendedVersion = getRemoteConfigLong("recommended_version"),
                minMessage = getRemoteConfigString("min_message"),
                recommendedMessage = getRemoteConfigString("recommended_message")
            )
        }
    )

    /**
     * Forcibly refresh and get the notification API token.
     */
    fun refreshNotificationHeader(): RxSingle<String> = updateRemoteConfig().andThen(
        RxSingle.fromCallable {
            // An empty key leaves the interceptor's stored key untouched and returns "".
            val apiKey =
                getRemoteConfigString("token_api_key").takeIf { it.isNotEmpty() }

            // Writing the static key here lets later requests skip the fetch in
            // NotificationApiInterceptor.
            apiKey?.also {
                NotificationApiInterceptor.apiKey = it
            } ?: ""
        }
    )

    /**
     * Internal method to fetch/activate our remote config once the defaults have been applied. Safe to call before
     * accessing remote config elsewhere.
     */
    private fun updateRemoteConfig(): Completable =
        appliedConfig.switchMapCompletable {
            // Runs after appliedConfig emits, whether true or false; a failed fetch errors the
            // returned Completable.
            remoteConfig.fetchAndActivate().toMaybe().flatMapCompletable { Completable.complete() }
        }

    private fun getRemoteConfigLong(key: String) = remoteConfig.getLong(key)

    /**
     * Blank values, not just missing ones, fall back to the default.
     */
    private fun getRemoteConfigString(key: String, default: String = ""): String =
        remoteConfig.getString(key).takeIf { it.isNotBlank() } ?: default

    companion object {
        const val MAX_FIREBASE_CONFIG_UPDATE_SECONDS = 10L
    }
}
