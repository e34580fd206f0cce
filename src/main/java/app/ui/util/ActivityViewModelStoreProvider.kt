package app.ui.util

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

/**
 * Simple class for lazy-loading a ViewModelStore from a ComponentActivity.
 * @param activity The instance from which to get the ViewModelStore.
 */
class ActivityViewModelStoreProvider(private val activity: ComponentActivity) : () -> ViewModelStore {
    @Suppress("RedundantOverride")
    override fun invoke(): ViewModelStore {
        // Read on each call, so the activity's current store is returned.
        return activity.viewModelStore
    }
}
