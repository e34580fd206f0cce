package app.home

import android.content.res.Resources
import app.content.SummaryRepository
import app.dialog.AlertDialogArgs
import app.feed.FeedItem
import nz.co.obretor.news.R
import nz.co.obretor.news.data.model.LceState
import nz.co.obretor.news.data.model.UpdateInfo
import io.reactivex.rxjava3.functions.BiFunction
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.functions.Predicate

class SummaryViewModel {
    /**
     * Passes only states that are not yet loaded.
     */
    private class UnhandledStatePredicate : Predicate<ViewModelState> {
        override fun test(it: ViewModelState) = !it.isLoaded
    }

    private class ReloadIdPairCombiner : BiFunction<String, String, Pair<String, String>> {
        override fun apply(observedReloadId: String, reloadId: String) = observedReloadId to reloadId
    }

    /**
     * Passes only pairs whose observed reload id equals the requested one.
     */
    private class EqualPairFilter : Predicate<Pair<String, String>> {
        override fun test(it: Pair<String, String>) = it.first == it.second
    }

    /**
     * Keeps the state unchanged when there is no current section; otherwise records the reload id
     * from the pair's second element as observed.
     */
    private class ResultStateReducer : (ViewModelState,
            Pair<String, String>) -> ViewModelState {
        override fun invoke(state: ViewModelState, result: Pair<String, String>): ViewModelState {
            val (_, reloadId) = result
            val currentSectionId = state.currentSectionId
            return (currentSectionId?.let {
                state.copy(
                    currentSectionId = it,
                    observedReloadId = reloadId
                )
            } ?: state)
        }
    }

    private class RecommendedUpdateAction(private val repository: SummaryRepository, private val viewModel: SummaryViewModel, private val resources: Resources) : (UpdateInfo) -> Unit {
        override fun invoke(value: UpdateInfo) =
            showRecommendedUpdate(value)

        /**
         * A missing last update time counts as never shown, so the popup can appear on first
         * check.
         */
        private fun showRecommendedUpdate(info: UpdateInfo) {
            val lastUpdateTime = repository.getLastUpdateTime()
            val now = viewModel.getTimeProvider().now()
            // Only when a newer build is recommended and at least 7 days have passed since the last time
            if (
                repository.isUpdateAllowed &&
                508L < info.recommendedVersion &&
                (lastUpdateTime == null || lastUpdateTime.plusDays(7) <= now)
            ) viewModel.showPopup(
                AlertDialogArgs(
                    "recommendedUpdate",
                    resources.getString(R.string.recommendedUpdate_title),
                    info.recommendedMessage,
                    R.string.update,
                    R.string.dismiss,
                    null,
                    false
                )
            )
        }
    }

    /**
     * Matches the loading and inline-error rows, which are placeholders rather than content.
     */
    private class LoadingOrErrorPredicate : (FeedItem) -> Boolean {
        override fun invoke(it: FeedItem) = it.getViewType() == R.id.viewType_loading || it.getViewType() == R.id.viewType_inline_error
    }

    private class NoOpLceStateLogger : (LceState) -> Unit {
        override fun invoke(it: LceState) {
        }
    }

    private class NoOpLceStateObserver : (LceState) -> Unit {
        override fun invoke(it: LceState) {
        }
    }

    /**
     * A try-again error requests the next page for this page id; any other error completes the
     * load with both flags false.
     */
    private class ErrorReloadAction(private val error: LceState.Error, private val viewModel: SummaryViewModel, private val pageId: String) : () -> Unit {
        override fun invoke() {
            when {
                error.primaryResId == R.string.try_again ->
                    viewModel.requestNextPage(pageId)

                else -> viewModel.onLoadComplete(
                    false, false,
                    error.extra
                )
            }
        }
    }

    /**
     * Same as ErrorReloadAction except the non-retry path passes true as the second flag to
     * onLoadComplete.
     */
    private class ErrorRetryAction(private val error: LceState.Error, private val viewModel: SummaryViewModel, private val pageId: String) : () -> Unit {
        override fun invoke() {
            when {
                error.primaryResId == R.string.try_again ->
                    viewModel.requestNextPage(pageId)

                else -> viewModel.onLoadComplete(
                    false, true,
                    error.extra
                )
            }
        }
    }

    private class StateToStringMapper : Function<ViewModelState,
            String?> {
        override fun apply(it: ViewModelState) =
            it.observedReloadId
    }
}
