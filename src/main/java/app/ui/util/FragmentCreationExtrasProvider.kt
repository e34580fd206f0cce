package app.ui.util

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * Simple class for lazy-loading CreationExtras for a Fragment, providing fallback functionality
 * if the producer is absent or returns null.
 * @param ownerLazy The lazily resolved owner from which the fallback CreationExtras will be obtained.
 * @param extrasProducer The optional producer of the CreationExtras.
 */
class FragmentCreationExtrasProvider(
    private val extrasProducer: (() -> CreationExtras)?,
    private val ownerLazy: Lazy<ViewModelStoreOwner>
) : () -> CreationExtras {

    @Suppress("RedundantNullableReturnType")
    override fun invoke(): CreationExtras {
        // Falls back to the owner's defaults, and to CreationExtras.Empty when the owner has no
        // default factory.
        return extrasProducer?.invoke()
            ?: (ownerLazy.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
            ?: CreationExtras.Empty
    }
}
