/*
 * Base view model for content screens that routes loading state, errors and navigation through one
 * LceDelegate, which writes into the state and action LiveData declared here. The Rx helpers hand
 * their streams to that delegate, by default with a callback that posts each loading state into
 * the same state LiveData. Errors the delegate leaves unhandled come back to onError, which lets
 * the error state mapper update the state or raise an alert dialog. Button presses on that dialog
 * or on a full-page error are read from the Bundle and turned into a retry, a cleared error or an
 * update check. Construction ties the logo text to the section list and passes the first load to
 * runDelayed.
 */
package app.ui.content

import android.content.DialogInterface
import android.content.res.Resources
import android.os.Bundle
import androidx.annotation.UiThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.bindToLifecycle
import androidx.navigation.NavDirections
import androidx.navigation.NavOptions
import app.ads.AppNavDirections
import app.content.NewsRepository
import app.content.SummaryRepository
import app.error.ErrorKind
import app.tasks2.findHomeSection
import com.brightcove.player.event.EventEmitter
import com.brightcove.player.model.Video
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import app.dialog.AlertDialogArgs as AlertDialogFragmentArgs
import app.error2.AppException as TypedError
import app.event.Event2 as Event
import app.ui.dialog.DialogListener
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import app.video.ContentLoader
import nz.co.obretor.news.App
import nz.co.obretor.news.R
import nz.co.obretor.news.data.model.LceState
import util.runDelayed

/**
 * Base view model for content screens.
 *
 * Routes loading, error and navigation handling through an [LceDelegate] and handles the
 * results of the error dialog.
 */
abstract class BaseContentViewModel(
    protected val summaryRepository: SummaryRepository,
    protected val contentRepository: NewsRepository,
    protected val resources: Resources
) : ViewModel(), ContentLoader, DialogListener {
    protected val stateLiveData = MutableLiveData<LceState>()
    /**
     * Kept private so only this class and the delegate can emit; views read it through actions,
     * and each NavigationAction is wrapped in an Event.
     */
    private val actionLiveData = MutableLiveData<Event<NavigationAction>>()

    val actions: LiveData<Event<NavigationAction>> = actionLiveData
    val logoDescription = MutableLiveData<String>()
    val lceState: LiveData<LceState> get() = stateLiveData

    protected val errorHandler = App.provider.errorStateMapper

    /**
     * Uses postValue, so it can be called from any thread; if several states are posted before the
     * main thread runs, only the last one is delivered.
     */
    private val loadingIndication: (LceState) -> Unit = { stateLiveData.postValue(it) }

    /**
     * Built on first use rather than during construction, and handed the same LiveData objects the
     * view observes, so anything it emits reaches the view directly.
     */
    protected val actionDispatcher: LceDelegate by lazy { LceDelegate(
            viewModel = this,
            actions = actionLiveData,
            loadingSubject = stateLiveData,
            onUnhandledError = this::onError,
            haveData = this::haveData
    ) }

    /**
     * Informs subclass content view models that they can or can't attempt loading right now.
     *
     * @return true if we can load data, false otherwise.
     */
    open protected fun haveData() = true

    /**
     * Override as necessary to indicate whether the content can be re-loaded or not.
     */
    open fun allowsRetry(): Boolean {
        return false
    }

    /**
     * This block runs in the base constructor before subclass properties are set, and
     * attemptLoadData is open, so the first load goes through runDelayed rather than being called
     * inline here.
     */
    init {
        // Keeps the logo description in step with the title of the home section.
        val sectionsObservable = summaryRepository.observeSections()
                .map { sections ->
                    resources.getString(
                            R.string.acc_logo,
                            sections.findHomeSection()?.title ?: resources.getString(R.string.acc_home)
                    )
                }
        // If the section list has no home section, the acc_home string fills the acc_logo
        // placeholder instead of a title.
        sectionsObservable.subscribeToLiveData(logoDescription)
        runDelayed { attemptLoadData() }
    }

    protected fun onError(error: TypedError) {
        // haveData() is read at the moment of the error, so the mapper knows whether content is
        // already showing; showAlertDialog is the path it uses when it needs a dialog.
        errorHandler.showError(error, resources, haveData(), stateLiveData, this::showAlertDialog)
    }
    
    protected open fun handleDialogResult(isCancellation: Boolean, positiveIsTrue: Boolean, data: Bundle?) {

        // A missing errorType key yields the -1 default, which becomes null; otherwise the int is
        // used as an ordinal, so it must be a valid index, e.g. 2 selects ErrorKind.values()[2].
        val dialogKindIndex: Int? = data?.getInt("errorType", -1)?.takeUnless { index ->
            index == -1
        }
        val dialogKind: ErrorKind? = dialogKindIndex?.let {
            index -> ErrorKind.values()[index] }

        // The Bundle stores the string resource id of the pressed button's label. A missing key
        // reads as 0, and a null Bundle falls back to 0 through the elvis operator; 0 matches no
        // branch below, so nothing happens.
        val buttonTextResource = if (positiveIsTrue) {
            data?.getInt("primaryAction")
        } else {
            data?.getInt("secondaryAction")
        } ?:0

        // react to the button that was pressed
        when(buttonTextResource) {
            R.string.try_again -> {
                attemptLoadData()
            }
            R.string.ok-> {
                // OK only clears the error when the press came from a full-page error
                // (isCancellation false); presses passed in from the error dialog take the true
                // branch and leave the state as it is.
                when(isCancellation) {
                    true -> {
                        // -- do nothing
                    }
                    false -> {
                        clearError()
                    }
                }

            }
            R.string.check_for_updates -> {
                dispatchAction(NavigationAction.CheckForUpdates)
            }
        }
    }

    override fun onDialogButton(tag: String, which: Int, data: Bundle?) {

        // Only the dialog tagged "errorDialog" is handled, and only its positive and negative
        // buttons; neutral presses and other tags are ignored.
        if (tag == "errorDialog") {
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    handleDialogResult(true, true, data)
                }
                DialogInterface.BUTTON_NEGATIVE -> {
                    handleDialogResult(true, false, data)
                }
            }
        }
    }

    override fun onDialogDismissed(tag: String, data: Bundle?) {
    }

    /**
     * A link tapped inside a dialog opens in-app, since showWebPage defaults external to false.
     */
    override fun onLinkClicked(tag: String, link: String, data: Bundle?) {
        showWebPage(link)
    }


    fun onPrimaryAction(data: Bundle?) {
        handleDialogResult(false, true, data)
    }

    fun onSecondaryAction(data: Bundle?) {
        handleDialogResult(false, false, data)
    }

    /**
     * Resets the content repository state & navigates to the home section.
     */
    open fun goHome() {
        // Both repository resets happen before navigation, so the root screen starts from fresh
        // first-emission and read state.
        contentRepository.resetFirstEmission()
        contentRepository.resetReadStates()
        navigateTo(AppNavDirections.popToRoot())
    }

    fun openEmail(email: String) {
        val uri = email.takeIf { address ->
            address.startsWith("mailto", true)
        } ?: "mailto:$email"
        showWebPage(uri, true)
    }

    fun showAlertDialog(args: AlertDialogFragmentArgs) {
        actionDispatcher.dispatch(NavigationAction.ShowDialog(args))
    }

    fun showWebPage(url: String, external: Boolean = false) {
        actionDispatcher.dispatch(NavigationAction.OpenLink(url, external))
    }

    /**
     * Subscribes to this Completable through the LCE delegate.
     */
    fun Completable.subscribeWithErrorHandling(
            onComplete: () -> Unit = {},
            onError: (TypedError) -> Boolean = { false },
            loadingIndication: (LceState) -> Unit = this@BaseContentViewModel.loadingIndication,
            handleErrors: Boolean = true
    ) {
        // Every callback is passed through to the delegate, including this view model's
        // loadingIndication unless the caller replaces it.
        actionDispatcher.subscribeCompletable(
                completable = this,
                onComplete = onComplete,
                onError = onError,
                loadingIndication = loadingIndication
        )
    }

    /**
     * Subscribes to this Observable through the LCE delegate.
     *
     * [onError] returns false by default; [onSubscribe] does nothing by default.
     */
    fun <T : Any> Observable<T>.subscribeWithErrorHandling(
            onNext: (T) -> Unit,
            onError: (TypedError) -> Boolean = { false },
            onSubscribe: (Disposable) -> Unit = {},
            loadingIndication: (LceState) -> Unit = this@BaseContentViewModel.loadingIndication,
            handleErrors: Boolean = true
    ) {
        actionDispatcher.subscribeObservable(
                observable = this,
                onNext = onNext,
                onError = onError,
                onSubscribe = onSubscribe,
                loadingIndication = loadingIndication
        )
    }

    /**
     * Subscribes to this Single through the LCE delegate.
     *
     * [onError] returns false by default; [onSubscribe] and [onFinally] do nothing by default.
     */
    fun <T : Any> Single<T>.subscribeWithErrorHandling(
            onSuccess: (T) -> Unit,
            onError: (TypedError) -> Boolean = { false },
            onSubscribe: (Disposable) -> Unit = {},
            onFinally: () -> Unit = {},
            loadingIndication: (LceState) -> Unit = this@BaseContentViewModel.loadingIndication,
            handleErrors: Boolean = true
    )  {
        // onFinally is forwarded here; the Observable and Completable variants have no such hook.
        actionDispatcher.subscribeSingle(
            single = this,
            onSuccess = onSuccess,
            onError = onError,
            onSubscribe = onSubscribe,
            onFinally = onFinally,
            loadingIndication = loadingIndication
        )
    }

    /**
     * Loads a video and hands it to [callback] on the main thread.
     */
    override fun loadVideo(
            videoId: String,
            brightcoveAccount: String,
            policyKey: String,
            eventEmitter: EventEmitter,
            callback: (Video) -> Unit
    ) {
        // observeOn moves only the downstream work to the main thread, so callback runs on the
        // main thread while the repository call runs wherever loadVideo's Single is subscribed.
        val subscription = contentRepository.loadVideo(videoId, brightcoveAccount, policyKey, eventEmitter)
            .observeOn(AndroidSchedulers.mainThread())

        // The empty loadingIndication keeps video requests from changing lceState, so the screen's
        // content doesn't switch to a loading view; onError stays at its default of false.
        subscription.subscribeWithErrorHandling(
            onSuccess = { video ->
                callback.invoke(video)
            },
            loadingIndication = {
                // no loading indication for video requests
            }
        )
    }

    /**
     * Sets each emission of this observable on [liveData] on the main thread, bound to the
     * lifecycle of this view model.
     */
    protected fun <T : Any> Observable<T>.subscribeToLiveData(liveData: MutableLiveData<T>): Disposable {
        // observeOn is required because LiveDataSetter sets value directly, and setting a
        // LiveData's value works only on the main thread.
        return observeOn(AndroidSchedulers.mainThread())
                .subscribe(LiveDataSetter(liveData), CrashlyticsErrorLogger)
                .bindToLifecycle(this@BaseContentViewModel)
    }

    fun dispatchAction(action: NavigationAction) {
        actionDispatcher.dispatch(action)
    }

    @UiThread
    open protected fun attemptLoadData() {
        // Both the delayed first load and the try_again button come through here, so subclasses
        // can add a check before loadContent runs.
        loadContent()
    }

    /** Loads the screen's content; called on the first load and on retry. */
    open fun loadContent() {
    }

    fun onFullPageErrorPrimaryClicked(data: Bundle?) = onPrimaryAction(data)

    fun onFullPageErrorSecondaryClicked(data: Bundle?) = onSecondaryAction(data)

    fun clearError() {
        // Asks the delegate to emit the content state, replacing whatever error state is shown.
        actionDispatcher.emitContent()
    }

    fun navigateTo(directions: NavDirections, options: NavOptions? = null) {
        actionDispatcher.navigate(directions, options)
    }

    /**
     * Named Consumer class used as the onNext handler in subscribeToLiveData, so each emission
     * replaces the LiveData's current value.
     */
    private class LiveDataSetter<T : Any>(private val liveData: MutableLiveData<T>): Consumer<T> {
        override fun accept(value: T) {
            liveData.value = value
        }
    }

    /**
     * Shared error handler for every subscribeToLiveData stream: it logs a fixed message and
     * records the exception with Crashlytics, so a failed stream is reported without the error
     * going unhandled.
     */
    private object CrashlyticsErrorLogger: Consumer<Throwable> {
        override fun accept(error: Throwable) = logError(error)


        private fun logError(error: Throwable) {
            Firebase.crashlytics.log(
                "Failed to collect observable results into LiveData"
            )
            Firebase.crashlytics.recordException(error)
        }

    }



}
