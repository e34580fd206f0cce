/*
 * Fetches news sections, reporters, stories, search results and videos, and records which sections
 * and reporters have been loaded since the last reset. A successful first-page fetch marks its key
 * read in a replaying subject. observeSection and observeReporter watch that key and refetch when
 * it falls back to unread, which is what resetReadStates causes. Each reset also brings a new
 * random key, which observeReadKeys reports.
 */
package app.content

import com.brightcove.player.event.EventEmitter
import com.brightcove.player.model.Video
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.subjects.BehaviorSubject
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import nz.co.obretor.news.data.source.VideoSource
import nz.co.obretor.news.data.source.http.dto.SearchResponse
import nz.co.obretor.news.data.source.http.dto.SectionResponse
import nz.co.obretor.news.data.source.http.dto.StoryResponse
import nz.co.obretor.news.data.source.http.news.NewsSource

class NewsRepository constructor(
  private val newsSource: NewsSource,
  private val videoSource: VideoSource,
) {
  /**
   * Pairs a reset key with a map from prefixed names such as section/<id> to true; every reset
   * generates a new key.
   */
  private val readStates: BehaviorSubject<Pair<String, Map<String, Boolean>>> =
      BehaviorSubject.createDefault(UUID.randomUUID().toString() to hashMapOf<String, Boolean>())

  private val reporterFlags = hashMapOf<String, Boolean>()

  private var firstEmission = true

  fun observeReadState(section: String): Observable<Boolean> {
    val alwaysFirst = AtomicBoolean(true)

    // The subject replays the current state on subscribe; false always passes the filter, while a
    // true passes only the first time one reaches it in this subscription. Example: state already
    // true gives one true; after a reset false passes, and the refetch's true is dropped.
    return readStates
        .map {
          it.second[section] ?: false
        }
        .distinctUntilChanged()
        .filter { !it || alwaysFirst.getAndSet(false) }
  }

  fun observeReporter(reporterId: String): Observable<SectionResponse> {
    return observeReadState("reporter/$reporterId")
        .switchMap {
          fetchReporter(reporterId).toObservable()
        }
  }

  fun observeSection(sectionId: String): Observable<SectionResponse> {
    return observeReadState("section/$sectionId")
        .switchMap {
          fetchSection(sectionId).toObservable()
        }
  }

  fun fetchReporter(reporterId: String, after: String? = null): Single<SectionResponse> {
    return newsSource.getReporter(reporterId, after).doOnSuccess {
      // Only the first page marks the reporter read; pages loaded with an after cursor leave the
      // state alone.
      if (after == null) {
        markReporterRead(reporterId)
      }
    }
  }

  fun search(query: String, after: String? = null): Single<SearchResponse> {
    return newsSource.getSearchResults(query, after)
  }

  fun fetchSection(sectionId: String, after: String? = null): Single<SectionResponse> {
    return newsSource.getSection(sectionId, after).doOnSuccess {
      if (after == null) {
        markSectionRead(sectionId)
      }
    }
  }

  fun fetchStory(storyId: String, after: String? = null): Single<StoryResponse> {
    return newsSource.getStory(storyId, after)
  }

  fun isReporterRead(reporter: String): Boolean {
    return reporterFlags[reporter] == true
  }

  fun setReporterFlag(reporter: String, flag: Boolean) {
    reporterFlags[reporter] = flag
  }

  fun loadVideo(videoId: String,brightcoveAccount : String, policyKey : String,eventEmitter: EventEmitter): Single<Video> {
    return videoSource.loadVideo(videoId,brightcoveAccount,policyKey,eventEmitter)
  }

  fun resetReadStates() {
    reporterFlags.clear()
    // Dropping every key turns each true state to false, so those observers emit false and
    // refetch.
    readStates.onNext(UUID.randomUUID().toString() to emptyMap())
  }

  private fun updateReadState(section: String) {
    // Emits only when the key is not yet true, so repeated fetches cause no extra emission; the
    // current reset key is kept.
    synchronized(readStates) {
      readStates.value?.let {
        if (it.second[section] != true) {
          readStates.onNext(it.first to (it.second + (section to true)))
        }
      }
    }
  }

  private fun markReporterRead(reporter: String) {
    updateReadState("reporter/$reporter")
  }

  private fun markSectionRead(section: String) {
    updateReadState("section/$section")
  }

  /**
   * Returns false on the first call after construction or resetFirstEmission, then true on every
   * later call.
   */
  fun consumeFirstEmission(): Boolean {
    return if (firstEmission) {
      firstEmission = false
      false
    } else {
      true
    }
  }

  fun observeReadKeys(): Observable<String> {
    return readStates.map { it.first }.distinctUntilChanged()
  }

  fun resetFirstEmission() {
    firstEmission = true
  }

  companion object
}
