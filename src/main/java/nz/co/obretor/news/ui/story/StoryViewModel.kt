/*
 * Drives a story pager: it loads the stories to swipe through, keeps the selected story and its
 * index in a state object, and publishes them through LiveData. loadContent fetches the story,
 * builds the swipe list around the current id and writes it with updateState. reduceState makes
 * sure the current id names a story in the list, and init turns each state that has content into a
 * list-and-index pair. Swipes update the state and send analytics, and a swipe is queued until its
 * target's title arrives through onStoryTitleUpdated.
 */
package nz.co.obretor.news.ui.story

import android.content.res.Resources
import android.os.Parcel
import android.os.Parcelable
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import app.content.NewsRepository
import app.content.SummaryRepository
import app.error2.EnumError as ErrorDetails
import app.error.ErrorKind
import nz.co.obretor.news.AnalyticsTracker
import nz.co.obretor.news.data.model.AnalyticsConfig
import io.reactivex.rxjava3.disposables.Disposable
import ui.view.hasText
import app.ui.content.BaseStateViewModel as StatefulViewModel

class StoryViewModel(
  private val initialStoryId: String,
  private val sourceLabel: String?,
  private val fromModuleTitle: String,
  summaryRepository: SummaryRepository,
  contentRepository: NewsRepository,
  private val analyticsProvider: AnalyticsTracker,
  resources: Resources,
  savedStateHandle: SavedStateHandle
) : StatefulViewModel<StoryViewModel.ViewModelState>(
  summaryRepository,
  contentRepository,
  resources,
  savedStateHandle
) {
  /**
   * Handle of the running fetch; loadContent disposes it before starting another.
   */
  private var subscription: Disposable? = null
  /**
   * Holds the story list with the index to show, fed only by the stream built in init.
   */
  val storyGroupsLiveData = MutableLiveData<Pair<List<StoryGroupFragment.StoryInfo>, Int>>()
  val shareVisibleLiveData = MutableLiveData(false)
  /**
   * Swipes whose target title was not yet known, kept until onStoryTitleUpdated sends them.
   */
  private val swipeEvents = ArrayList<SwipeEvent>()
  /**
   * Story titles by story id, filled by onStoryTitleUpdated and read when a swipe is tracked.
   */
  private val storyTitles = HashMap<String, String>()

  init {
    // Nothing is emitted until the state has a story list, and equal states are dropped because
    // ViewModelState is a data class.
    val storiesLiveData =
      getStateSubject()
        .skipWhile { !it.hasContent() }
        .distinctUntilChanged()
        .map {
          // A later state without a list falls back to a single entry for the initial id, and a
          // missing index becomes 0.
          Pair(
            it.contentStories ?: listOf(
              StoryGroupFragment.StoryInfo(
                initialStoryId,
                initialStoryId
              )
            ),
            it.currentStoryIndex ?: 0
          )
        }

    storiesLiveData.subscribeToLiveData(storyGroupsLiveData)
  }

  override fun goHome() {
    analyticsProvider.trackNavClick(
      "homeLogo",
      "homeLogo"
    )
    super.goHome()
  }

  override fun createInitialState(): ViewModelState {
    return ViewModelState()
  }

  val currentStoryId: String
    get() {
      // Before any list has been published, the id passed in at creation is reported.
      val pair = storyGroupsLiveData.value ?: return initialStoryId
      val (articles, page) = pair
      val currentState = getStateSubject().value
      // The id kept in state wins; otherwise the story at the shown page is used, for example page
      // 1 of [a, b] gives b.
      return currentState?.currentStoryId ?: articles.getOrNull(page)?.storyId ?: initialStoryId
    }

  /**
   * When the current id is missing or names no story in the list, it is reset to the initial id if
   * that story is present, else to the first story; the index is left as it was.
   */
  override fun reduceState(updatedState: ViewModelState): ViewModelState {
    val contentStories = updatedState.contentStories
    val reduced = if (contentStories.isNullOrEmpty()) {
      super.reduceState(updatedState)
    } else if (updatedState.currentStoryId == null || contentStories.all { it.storyId != updatedState.currentStoryId }) {
      val currentStory = contentStories.firstOrNull { it.storyId == initialStoryId }
      if (currentStory == null) {
        updatedState.copy(
          // Just pick the first story of the array. Sorry..
          currentStoryId = contentStories.first().storyId
        )
      } else {
        updatedState.copy(
          currentStoryId = initialStoryId
        )
      }
    } else {
      super.reduceState(updatedState)
    }
    return reduced
  }

  /**
   * Moves the selection to the story at index; an index outside the list or a story with a blank
   * id leaves the state unchanged.
   */
  fun onSwipe(index: Int) {
    updateState { currentState ->
      val updatedState = currentState.contentStories?.let { contentStories ->
        if (index in contentStories.indices) {
          val storyId = contentStories[index].storyId
          if (storyId.hasText()) {
            val currentStoryIndex = currentState.currentStoryIndex
            // Analytics are sent only when the index really changes and a previous index is known.
            if (currentStoryIndex != null && currentStoryIndex != index) {
              val title =
                storyTitles[storyId]
              // With a known title the swipe is tracked now; otherwise it waits in swipeEvents.
              if (!title.isNullOrEmpty()) {
                trackSwipeAnalytics(
                  currentState.currentStoryId ?: initialStoryId,
                  storyId,
                  title,
                  index,
                  currentStoryIndex
                )
              } else {
                // The title is not known yet; tracked once it arrives
                swipeEvents.add(
                  SwipeEvent(
                    currentState.currentStoryId ?: initialStoryId,
                    storyId,
                    currentStoryIndex,
                    index
                  )
                )
              }
            }
            currentState.copy(
              currentStoryId = storyId,
              currentStoryIndex = index
            )
          } else {
            currentState
          }
        } else {
          null
        }
      }
      updatedState ?: currentState
    }
  }

  /**
   * Records the title and sends every queued swipe whose target is this story, then drops those
   * events from the queue.
   */
  fun onStoryTitleUpdated(storyId: String, storyTitle: String, config: AnalyticsConfig?) {
    storyTitles[storyId] = storyTitle
    // Matches are gathered first and removed after the loop, since removing from the list while
    // forEach walks it would fail.
    val events = HashSet<SwipeEvent>()
    swipeEvents.forEach { swipeEvent: SwipeEvent ->
      if (swipeEvent.toStoryId == storyId) {
        trackSwipeAnalytics(
          swipeEvent.fromStoryId,
          swipeEvent.toStoryId,
          storyTitle,
          swipeEvent.toPosition,
          swipeEvent.fromPosition
        )
        events.add(swipeEvent)
      }
    }
    swipeEvents.removeAll(events)
  }

  /**
   * Reports the story being left, as given by currentStoryId, together with the destination and
   * whether the back arrow was used.
   */
  fun onNavigate(destinationId: String, isBackArrow: Boolean) {
    val fromId = currentStoryId
    analyticsProvider.trackBackArrow(
      fromId,
      destinationId,
      isBackArrow
    )
  }

  private fun trackSwipeAnalytics(
    fromStoryId: String,
    toStoryId: String,
    storyTitle: String,
    toPosition: Int,
    fromPosition: Int
  ) {
    val map: MutableMap<String, String> = HashMap()
    map["source_location"] = fromStoryId
    map["module_name"] =
      "Article collection $fromModuleTitle"
    map["article_index"] = toPosition.toString()
    // A move to a higher index counts as swipe_left, so going from position 1 to 2 sends
    // swipe_left and from 2 to 1 swipe_right.
    map["module_navigation"] =
      if (toPosition > fromPosition) "swipe_left" else "swipe_right"
    analyticsProvider.trackEvent(
      "collection_swipe",
      storyTitle,
      "module navigation",
      map
    )
  }

  fun setShareVisible(isVisible: Boolean) {
    shareVisibleLiveData.postValue(isVisible)
  }

  override fun haveData(): Boolean {
    return currentState?.hasContent() == true
  }

  override fun loadContent() {
    val currentStories = currentState?.contentStories
    // A list that is already loaded is kept, so repeated calls do not fetch again.
    if (!currentStories.isNullOrEmpty()) {
      return
    }
    subscription?.dispose()
    // After a restore only the saved id is present, so the list is rebuilt around it.
    val currentId = currentState?.currentStoryId ?: initialStoryId
    val observable = contentRepository.fetchStory(initialStoryId, sourceLabel)
    observable.subscribeWithErrorHandling({
      val swiperStoryUrls = it.swiperStoryUrls
      // The current id is always in the list: with swipe urls [a, b] and current id c the list
      // becomes [c, a, b], and with current id b it stays [a, b].
      val storyUrls = if (swiperStoryUrls.isNullOrEmpty()) {
        listOf(currentId)
      } else {
        if (swiperStoryUrls.contains(currentId)) {
          swiperStoryUrls
        } else {
          listOf(currentId) + swiperStoryUrls
        }
      }
      // Never -1, because the branches above always put currentId in storyUrls.
      val indexOf = storyUrls.indexOf(currentId)
      val contentsStories = storyUrls.map { url: String ->
        StoryGroupFragment.StoryInfo(
          url,
          sourceLabel,
          false
        )
      }
      updateState { currentState: ViewModelState ->
        currentState.copy(
          selectedStory = contentsStories[indexOf],
          contentStories = contentsStories,
          currentStoryId = currentId,
          currentStoryIndex = indexOf
        )
      }
    }, {
      // A missing-content error is passed on as a missing-article error, and any other error is
      // passed on unchanged.
      if (it.matches(ErrorKind.MISSING)) {
        onError(ErrorDetails(ErrorKind.MISSING_ARTICLE, it))
      } else {
        onError(it)
      }
      true
    }, {
      subscription = it
    })
  }

  data class ViewModelState constructor(
    val selectedStory: StoryGroupFragment.StoryInfo? = null,
    val contentStories: List<StoryGroupFragment.StoryInfo>? = null,
    val currentStoryId: String? = null,
    val currentStoryIndex: Int? = null
  ) : Parcelable {

    /**
     * Restores only the current story id, so hasContent is false afterwards and haveData lets the
     * stories be fetched again.
     */
    constructor(parcel: Parcel) : this(currentStoryId = parcel.readString())

    /**
     * An empty list still counts as content; only a null list does not.
     */
    fun hasContent() = contentStories != null

    // Only the current story id is saved; the stories are loaded again
    override fun writeToParcel(parcel: Parcel, flags: Int) {
      parcel.writeString(currentStoryId)
    }

    override fun describeContents(): Int {
      return 0
    }

    companion object CREATOR : Parcelable.Creator<ViewModelState> {
      override fun createFromParcel(parcel: Parcel): ViewModelState {
        return ViewModelState(parcel)
      }

      override fun newArray(size: Int): Array<ViewModelState?> {
        return arrayOfNulls(size)
      }
    }
  }

  /**
   * A swipe held back until the title of its target story is known.
   */
  data class SwipeEvent(
    val fromStoryId: String,
    val toStoryId: String,
    val fromPosition: Int,
    val toPosition: Int
  )
}
