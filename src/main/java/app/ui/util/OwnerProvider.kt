package app.ui.util

import androidx.lifecycle.ViewModelStoreOwner

/**
 * Simple class for lazy-loading a ViewModelStoreOwner.
 * @param producer The producer of the ViewModelStoreOwner.
 */
class OwnerProvider(private val producer: () -> Any) : () -> (ViewModelStoreOwner) {
    @Suppress("RedundantOverride")
    override fun invoke(): ViewModelStoreOwner {
        // Throws ClassCastException if the producer returns anything that is not a
        // ViewModelStoreOwner.
        return producer() as ViewModelStoreOwner
    }
}
