/*
 * Turns an incoming Intent or a URL string into a navigation target: a story screen, a section
 * screen, or an external URL to open as-is. resolveIntent unwraps a Firebase Dynamic Link from the
 * Intent, and resolveUrl parses a plain string; both hand the resulting Uri to resolveLink.
 * resolveLink first checks the host with isAcceptedHost. It then matches the URI path against
 * remotely configured regex rules in priority order and uses the winning rule's name and capture
 * group to pick the screen. Repository lookups supply extra screen arguments, and the
 * remote-config work is subscribed on the injected scheduler, which is IO by default.
 */
package app.ads

import android.content.Intent
import android.net.Uri
import app.content.NewsRepository
import app.content.SummaryRepository
import app.reporter.SectionFragmentArgs
import app.story.nav.StoryFragmentArgs
import app.tasks2.Option
import app.tasks2.removeLeadingSlash
import app.tasks2.toOption
import app.tasks2.withTrailingSlash
import com.google.firebase.dynamiclinks.ktx.dynamicLinks
import com.google.firebase.ktx.Firebase
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.Locale
import nz.co.obretor.news.data.model.DeepLinkConfig
import nz.co.obretor.news.data.source.http.remoteconfig.FirebaseRemoteConfigSource
import ui.view.isHost

class DeepLinkRouter(
    private val firebaseRemoteConfigSource: FirebaseRemoteConfigSource,
    private val summaryRepository: SummaryRepository,
    private val contentRepository: NewsRepository,
    private val scheduler: Scheduler = Schedulers.io(),
    private val additionalAcceptedHosts: List<String> = emptyList()
) {
    /**
     * This is a sealed set of outcomes, so callers can handle every case with an exhaustive when.
     */
    sealed class DeepLinkResult {
        data class Story(val args: StoryFragmentArgs): DeepLinkResult()
        data class Section(val args: SectionFragmentArgs): DeepLinkResult()
        data class ExternalUrl(val url: String): DeepLinkResult()
    }

    /**
     * The Single emits none when the intent is null or carries no dynamic link, and otherwise
     * emits the resolved result wrapped in an Option. Errors from the dynamic link lookup or from
     * resolution reach onError, and nothing runs until subscription because Single.create is lazy.
     */
    fun resolveIntent(intent: Intent?): Single<Option<DeepLinkResult>> {
        return Single.create { emitter ->
            handleDynamicLink(intent, emitter)
        }
    }

    private fun handleDynamicLink(
        intent: Intent?,
        emitter: SingleEmitter<Option<DeepLinkResult>>
    ) {
        when (intent) {
            null -> emitter.onSuccess(Option.none())
            else -> {
                Firebase.dynamicLinks.getDynamicLink(intent)
                    .addOnSuccessListener { data ->
                        val link = data?.link
                        when (link) {
                            null -> {
                                // The Task listener can fire after the subscriber has disposed, so
                                // the isDisposed check avoids emitting into a dead emitter.
                                if (!emitter.isDisposed) emitter.onSuccess(Option.none())
                            }
                            else -> {
                                // Dynamic links pass "/" as the analytics source id carried into
                                // the screen args.
                                resolveLink(link, "/").subscribe({ result ->
                                    if (!emitter.isDisposed) emitter.onSuccess(result.toOption())
                                }, { error ->
                                    if (!emitter.isDisposed) emitter.onError(error)
                                })
                            }
                        }
                    }
                    .addOnFailureListener { error ->
                        if (!emitter.isDisposed) emitter.onError(error)
                    }
            }
        }
    }

    fun resolveUrl(url: String, fromAnalyticsId: String): Single<DeepLinkResult> {
        return try {
            // Exceptions from Uri.parse are turned into an error Single, so callers see failures
            // on one error channel instead of a thrown exception.
            resolveLink(Uri.parse(url), fromAnalyticsId)
        } catch (e: Exception) {
            Single.error(e)
        }
    }

    private fun resolveLink(uri: Uri, fromAnalyticsId: String): Single<DeepLinkResult> {
        val uriString = uri.toString()
        val path = uri.path
        return when {
            // Hosts that are not accepted, or a URI without a path, skip the config fetch and
            // become ExternalUrl.
            isAcceptedHost(uri) && path != null -> {
                firebaseRemoteConfigSource.getDeepLinkConfig().flatMap { config: List<DeepLinkConfig> ->
                    val match = config.sortedBy { it.priority }.asSequence().mapNotNull {
                        val matchResult = Regex(it.regex).find(path)
                        matchResult?.let { result -> it to result }
                    }.firstOrNull()
                    val type = match?.first?.name
                    // Only a match with exactly one capture group yields an id, because
                    // groupValues holds the whole match plus that group. The group is then
                    // normalized to have no leading slash and a trailing slash.
                    val id = match?.second?.groupValues
                        ?.takeIf { it.size == 2 }
                        ?.get(1)
                        ?.removeLeadingSlash()
                        ?.withTrailingSlash()
                        ?.let { urlString ->
                            // Links on this host carry a fixed 9-character prefix before the id
                            when (uri.isHost("obretor.co.nz")) {
                                true -> urlString.substring(9)
                                else -> urlString
                            }
                        }
                    when {
                        // No matching rule or no usable id makes the link open as an external URL.
                        type == null || id == null -> Single.just(DeepLinkResult.ExternalUrl(uriString))
                        // Section and tag rules both lead to the section screen, with the
                        // repository's emitted value passed into SectionFragmentArgs.
                        type == "section" || type == "tag" -> {
                            summaryRepository.observeIsLatestSection(id).map { summary ->
                                DeepLinkResult.Section(SectionFragmentArgs(id, summary, true, fromAnalyticsId))
                            }
                        }
                        type == "article" -> {
                            // fetchStory is read here only for isVideoLead, and its error becomes
                            // the Single's error.
                            contentRepository.fetchStory(id).map { story ->
                                DeepLinkResult.Story(StoryFragmentArgs(id, story.isVideoLead, true, fromAnalyticsId))
                            }
                        }
                        else -> Single.just(DeepLinkResult.ExternalUrl(uriString))
                    }
                }.subscribeOn(scheduler)
            }
            else -> {
                Single.just(DeepLinkResult.ExternalUrl(uriString))
            }
        }
    }

    companion object {
        val defaultHosts = listOf("1news.co.nz", "onenews.co.nz")
    }

    /**
     * The host is accepted if it is in defaultHosts, if it is in additionalAcceptedHosts, or if it
     * is the fixed host checked below and the last path segment is "one-news".
     */
    private fun isAcceptedHost(uri: Uri): Boolean {
        // Locale.ENGLISH keeps the lowercasing independent of the device locale, so "ONE-NEWS"
        // still matches. orEmpty gives an empty string when there are no segments, so the
        // comparison simply fails.
        val last = uri.pathSegments?.lastOrNull()?.lowercase(Locale.ENGLISH).orEmpty()
        val defaultMatch = defaultHosts.firstOrNull { host ->
            uri.isHost(host)
        }
        return when {
            defaultMatch != null -> true
            uri.isHost("obretor.co.nz") && last == "one-news" -> true
            additionalAcceptedHosts.any { host -> uri.isHost(host) } -> true
            else -> false
        }
    }
}
