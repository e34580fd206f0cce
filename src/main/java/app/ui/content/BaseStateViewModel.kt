package app.ui.content

import android.content.res.Resources
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.bindToLifecycle
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.subjects.BehaviorSubject
import app.content.NewsRepository as ContentRepository
import app.content.SummaryRepository

abstract class BaseStateViewModel<State : Any>(
    summaryRepository: SummaryRepository,
    contentRepository: ContentRepository,
    resources: Resources,
    private val savedStateHandle: SavedStateHandle
) : BaseContentViewModel(summaryRepository, contentRepository, resources) {

    private val stateSubject: BehaviorSubject<State> = BehaviorSubject.create()

    /**
     * A value saved in SavedStateHandle is replayed through updateState, so it also passes through
     * reduceState and is only published if it differs from createInitialState.
     */
    init {
        // restore the last saved state when none has been emitted yet
        if (!stateSubject.hasValue() && savedStateHandle.contains(KEY_STATE)) {
            updateState { savedStateHandle.get<State>(KEY_STATE)!! }
        }
    }

    /**
     * Results are applied on the main thread, one at a time, so concurrent sources cannot
     * interleave updates. Errors are ignored and the subscription is disposed with this view
     * model.
     */
    fun <T : Any> Observable<T>.updateStateWith(updateStateFn: (State, T) -> State): Disposable {
        return observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result -> updateState { state -> updateStateFn(state, result) } },
                { }
            )
            .bindToLifecycle(this@BaseStateViewModel)
    }

    // applied to every new state before it is published
    open fun reduceState(state: State): State = state

    val currentState: State? get() = stateSubject.value

    fun getStateSubject(): BehaviorSubject<State> = stateSubject

    /**
     * With no state yet, createInitialState is the base. Equal states are neither published nor
     * saved, and only Parcelable states are persisted for process restoration.
     */
    fun updateState(updateFn: (State) -> State): State {
        val current = stateSubject.value ?: createInitialState()
        val newState = reduceState(updateFn(current))
        if (current != newState) {
            stateSubject.onNext(newState)
            if (newState is Parcelable) {
                savedStateHandle[KEY_STATE] = newState
            }
        }
        return newState
    }

    abstract fun createInitialState(): State

    companion object {
        private const val KEY_STATE = "state"
    }
}
