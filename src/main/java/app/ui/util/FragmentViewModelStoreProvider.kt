package app.ui.util

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

/**
 * Simple class for lazy-loading a ViewModelStore from a Fragment.
 * @param viewModelsLazy The lazily resolved owner from which to get the ViewModelStore.
 */
class FragmentViewModelStoreProvider(private val viewModelsLazy: Lazy<ViewModelStoreOwner>) : () -> ViewModelStore {
    @Suppress("RedundantOverride")
    override fun invoke(): ViewModelStore {
        // Reading the value resolves the owner on first call.
        return viewModelsLazy.value.viewModelStore
    }
}
