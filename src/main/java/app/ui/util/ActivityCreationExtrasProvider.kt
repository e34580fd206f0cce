package app.ui.util

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * Simple class for lazy-loading CreationExtras for a ComponentActivity, providing fallback
 * functionality if the producer is absent or returns null.
 * @param activity The instance from which the fallback CreationExtras will be obtained.
 * @param extrasProducer The optional producer of the CreationExtras.
 */
class ActivityCreationExtrasProvider(
    private val extrasProducer: (() -> CreationExtras)?,
    private val activity: ComponentActivity
) : () -> CreationExtras {

    @Suppress("RedundantNullableReturnType")
    override fun invoke(): CreationExtras {
        // A null from the producer falls back to the activity's default extras, as does having no
        // producer.
        return extrasProducer?.invoke()
            ?: activity.defaultViewModelCreationExtras
    }
}
