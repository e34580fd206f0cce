package app.ui.content

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.bindToLifecycle
import androidx.navigation.NavDirections
import androidx.navigation.NavOptions
import app.error.ErrorKind
import app.error2.AppException as ServiceError
import app.error2.EnumError as KindedServiceError
import app.error2.PlainException as UnhandledServiceError
import app.event.Event2 as LiveEvent
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableObserver
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleObserver
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Function
import nz.co.obretor.news.data.model.LceState
import java.util.concurrent.TimeUnit

class LceDelegate(
  private val viewModel: BaseContentViewModel,
  private val loadingSubject: MutableLiveData<LceState>,
  private val actions: MutableLiveData<LiveEvent<NavigationAction>>,
  private val onUnhandledError: (ServiceError) -> Unit,
  private val haveData: () -> Boolean
) {

  /**
   * Send a NavigationAction event to the UI layer.
   */
  fun dispatch(action: NavigationAction) {
    // postValue lets this be called from any thread; LiveData keeps only the latest value if
    // several are posted before the main thread runs.
    actions.postValue(LiveEvent(action))
  }

  /**
   * Trigger a navigation event to the UI layer.
   */
  fun navigate(directions: NavDirections,
    options: NavOptions? = null) = dispatch(NavigationAction.Navigate(directions, options))

  /**
   * Send an empty NavigationAction event to the UI layer.
   */
  fun emitContent() = dispatch(NavigationAction.None)

  /**
   * Create a single that passes on its error only after [RETRY_DELAY_MS] if the error was a
   * ServiceError that specifies that there was no connection.
   */

  fun <T : Any> Single<T>.retryOnNoConnection(): Single<T> = onErrorResumeNext(
    RetryOnNoConnection
  )

  /**
   * Subscribe to a single, loading and reporting errors and successes.
   *
   * @param onSuccess Called on successful completion of the single. Called on main thread.
   * @param onError Called when the single errors. If this function returns `false` then the
   *        error is passed on to the unhandled error handler.
   */
  fun <T : Any> subscribeSingle(
    single: Single<T>,
    onSuccess: (T) -> Unit,
    onError: (ServiceError) -> Boolean = FalsePredicate,
    onSubscribe: (Disposable) -> Unit = NoOpSubscribe,
    onFinally: () -> Unit = NoOpAction,
    loadingIndication: (LceState) -> Unit = stateForwarder,
    showLoader: Boolean = true,
  ) {

    val wrappedObserver =
      object : LceObserver<T>(showLoader, loadingIndication) {
        // The loader is hidden before the caller's callback runs.
        override fun onSuccess(t: T) {
          super.onSuccess(t)
          onSuccess.invoke(t)
        }

        // Returning true means the caller handled the error.
        override fun onServiceError(serviceError: ServiceError) = onError.invoke(serviceError)

        override fun onSubscribe(d: Disposable) {
          super.onSubscribe(d)
          onSubscribe.invoke(d)
        }
      }

    // Exceptions thrown while subscribing go to onUnhandledError instead of propagating to the
    // caller.
    try {
      // Disposing before any result would otherwise leave the loading state showing; hideLoader
      // posts Content once.
      single.doOnDispose { wrappedObserver.hideLoader() }
        .retryOnNoConnection()
        .doFinally { onFinally() }
        .subscribe(wrappedObserver)
    } catch (exception: Exception) {
      onUnhandledError(UnhandledServiceError(exception, exception.message))
    }
  }

  /**
   * Subscribe to an observable, loading and reporting errors and each item emitted.
   *
   * @param onNext Called on each item emitted by the observable. Called on main thread.
   * @param onError Called when the observable errors. If this function returns `false` then the
   *        error is passed on to the unhandled error handler.
   */
  fun <T : Any> subscribeObservable(
    observable: Observable<T>,
    onNext: (T) -> Unit,
    onError: (ServiceError) -> Boolean = FalsePredicate,
    onSubscribe: (Disposable) -> Unit = NoOpSubscribe,
    loadingIndication: (LceState) -> Unit = stateForwarder,
    showLoader: Boolean = true,
  ) {
    val wrappedObserver =
      object : LceObserver<T>(showLoader, loadingIndication) {
        // Every item calls hideLoader, but only the first one posts a state.
        override fun onNext(t: T) {
          super.onNext(t)
          onNext.invoke(t)
        }

        override fun onServiceError(serviceError: ServiceError) = onError.invoke(serviceError)

        override fun onSubscribe(d: Disposable) {
          super.onSubscribe(d)
          onSubscribe.invoke(d)
        }
      }

    try {
      observable.doOnDispose { wrappedObserver.hideLoader() }
        .subscribe(wrappedObserver)
    } catch (exception: Exception) {
      onUnhandledError(UnhandledServiceError(exception, exception.message))
    }
  }


  /**
   * Subscribe to a completable, loading and reporting errors and success.
   *
   * @param onComplete Called on completion of the completable. Called on main thread.
   * @param onError Called when the completable errors. If this function returns `false` then the
   *        error is passed on to the unhandled error handler.
   */
  fun subscribeCompletable(
    completable: Completable,
    onComplete: () -> Unit,
    onError: (ServiceError) -> Boolean = FalsePredicate,
    loadingIndication: (LceState) -> Unit = stateForwarder,
    showLoader: Boolean = true,
  ) {
    val wrappedObserver =
      object : LceObserver<Unit>(showLoader, loadingIndication) {
        override fun onComplete() {
          super.onComplete()
          onComplete.invoke()
        }

        override fun onServiceError(serviceError: ServiceError) = onError.invoke(serviceError)
      }

    try {
      completable.doOnDispose { wrappedObserver.hideLoader() }
        .subscribe(wrappedObserver)
    } catch (exception: Exception) {
      onUnhandledError(UnhandledServiceError(exception, exception.message))
    }
  }


  /**
   * Default loading indication: posts each [LceState] to [loadingSubject].
   */
  private val stateForwarder = { state: LceState -> loadingSubject.postValue(state) }

  /**
   * Shared default that leaves every error unhandled.
   */
  object FalsePredicate : (ServiceError) -> Boolean {
    override fun invoke(it: ServiceError) = false
  }

  object NoOpAction : () -> Unit {
    override fun invoke() = Unit
  }

  object NoOpSubscribe : (Disposable) -> Unit {
    override fun invoke(p1: Disposable) = Unit
  }

  /**
   * Used with onErrorResumeNext, so every resumed source still ends in an error.
   */
  object RetryOnNoConnection : Function<Throwable, SingleSource<Nothing>> {

    override fun apply(t: Throwable): SingleSource<Nothing> = retryIfNoConnection(t)

    private fun retryIfNoConnection(throwable: Throwable): SingleSource<Nothing> =
      if (throwable is KindedServiceError && throwable.matches(ErrorKind.NO_CONNECTION)) {
        // A no-connection error is still passed on, only 500 ms later; the single is not
        // resubscribed.
        Single.timer(RETRY_DELAY_MS, TimeUnit.MILLISECONDS)
          .flatMap(ErrorAfterDelay(throwable))
      } else {
        // Any other error is passed on at once.
        Single.error(throwable)
      }

    class ErrorAfterDelay(private val error: Throwable) : Function<Long, SingleSource<Nothing>> {
      override fun apply(t: Long): SingleSource<Nothing> = errorAfterDelay(t)

      /**
       * The timer's tick value is ignored; only the stored error is emitted.
       */
      fun errorAfterDelay(t: Long): SingleSource<Nothing> = Single.error(error)
    }

  }

  /**
   * Base observer for handling a variety of [LceState].
   *
   * @param showLoader If the loader should be shown while it is subscribed to the observable.
   */
  abstract inner class LceObserver<T : Any>(
    val showLoader: Boolean = true,
    private val loadingIndication: (LceState) -> Unit = stateForwarder
  ) :
    Observer<T>,
    SingleObserver<T>,
    CompletableObserver {

    /**
     * Whether the loader has been hidden since subscribing.
     */
    private var hasEmitted = false

    private fun emitState(state: LceState) {
      // Only the first hide after subscribe is forwarded; later onNext items, completion or
      // disposal post nothing further.
      if (!hasEmitted) {
        hasEmitted = true
        loadingIndication(state)
      }
    }

    /**
     * Content is the default state posted when loading ends.
     */
    fun hideLoader(state: LceState = LceState.Content) {
      emitState(state)
    }

    override fun onComplete() {
      hideLoader()
    }

    final override fun onError(e: Throwable) {
      hideLoader()
      // Any throwable that is not already a ServiceError is wrapped, so onServiceError always
      // receives a ServiceError.
      val event = e as? ServiceError ?: UnhandledServiceError(e)
      // Returning false from onServiceError routes the error to onUnhandledError; the default
      // FalsePredicate always does so.
      if (!onServiceError(event)) {
        onUnhandledError(event)
      }
    }

    override fun onNext(t: T) {
      hideLoader()
    }

    override fun onSubscribe(d: Disposable) {
      // The disposable is bound to the view model's lifecycle, whether or not the loader is shown.
      d.bindToLifecycle(viewModel)
      // Resets the one-shot guard so a resubscribed observer can hide the loader again.
      hasEmitted = false
      // Emitted directly, not through emitState, so when the loader is shown the loading state is
      // posted on subscribe even if hasEmitted was set.
      if (showLoader) {
        loadingIndication(if (haveData()) LceState.Refreshing else LceState.InitialLoad)
      }
    }

    override fun onSuccess(t: T) {
      hideLoader()
    }

    /**
     * Called if the observable errors and it wraps the more specific exceptions that may have
     * caused the error.
     *
     * @return `true` if the error was handled, `false` if we should use default handling
     *         logic.
     */
    abstract fun onServiceError(serviceError: ServiceError): Boolean
  }

  /**
   * Delay values are in milliseconds.
   */
  companion object {

    /**
     * Delay before a no-connection error is passed on.
     */
    private const val RETRY_DELAY_MS: Long = 500

  }
}
