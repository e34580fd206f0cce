package app.ui.base

import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import app.event.Event2
import nz.co.obretor.news.data.model.LceState

/**
 * A fragment bound to one view model, with helpers that observe its LiveData for the view's lifetime.
 */
abstract class BaseViewModelFragment<VM : ViewModel> : Fragment {
    constructor() : super()
    constructor(@LayoutRes layoutResId: Int) : super(layoutResId)

    abstract val viewModel: VM

    /** Observes [liveData] while the view exists; null values are skipped. */
    fun <T> observe(liveData: LiveData<T>, onChanged: (T) -> Unit) {
        // Requires the view. Calling this before onCreateView or after onDestroyView throws,
        // because viewLifecycleOwner is not available then.
        liveData.observe(viewLifecycleOwner) { value -> if (value != null) onChanged(value) }
    }

    /** Observes one-shot events while the view exists; each event reaches [onEvent] once. */
    @JvmName("observeEvents")
    fun <T> observe(liveData: LiveData<out Event2<T>>, onEvent: (T) -> Unit) {
        // Null events are skipped.
        liveData.observe(viewLifecycleOwner) { event -> event?.consumeWith(onEvent) }
    }

    /**
     * Same as the events overload of observe.
     */
    fun <T> observeEvent(liveData: LiveData<out Event2<T>>, onEvent: (T) -> Unit) = observe(liveData, onEvent)

    /**
     * LceState values go through the plain observe, so null states are skipped.
     */
    fun observeState(liveData: LiveData<LceState>, onState: (LceState) -> Unit) = observe(liveData, onState)

    /** Observes [liveData] for the fragment's own lifetime, not the view's. */
    fun <T> observeLiveData(liveData: LiveData<T>, onChanged: (T) -> Unit) {
        // This observer outlives the view. Calling it from onViewCreated adds one more observer
        // every time the view is rebuilt.
        liveData.observe(this) { value -> if (value != null) onChanged(value) }
    }

    /** Returns true when the back press was handled here. */
    open fun onBackPressed(): Boolean = false
}
