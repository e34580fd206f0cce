/*
 * Builds the fullscreen image screen's arguments from a Bundle. imageUrl must be present and
 * non-null; caption must be present but may hold null. A missing key, or a null imageUrl, throws
 * IllegalArgumentException.
 */
package gallery

import android.os.Bundle
import androidx.navigation.NavArgs

data class FullscreenImageFragmentArgs(
    val imageUrl: String,
    val caption: String?
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): FullscreenImageFragmentArgs {
            // The bundle's class loader is set to this class's loader before any key is read.
            bundle.classLoader = FullscreenImageFragmentArgs::class.java.classLoader
            val __imageUrl: String
            if (bundle.containsKey("imageUrl")) {
                __imageUrl = bundle.getString("imageUrl")
                    ?: throw IllegalArgumentException("Argument \"imageUrl\" is marked as non-null but was passed a null value.")
            } else {
                throw IllegalArgumentException("Required argument \"imageUrl\" is missing and does not have an android:defaultValue")
            }
            val __caption: String?
            if (bundle.containsKey("caption")) {
                // A caption key that is present but holds null is accepted as null. Only an absent
                // caption key throws.
                __caption = bundle.getString("caption")
            } else {
                throw IllegalArgumentException("Required argument \"caption\" is missing and does not have an android:defaultValue")
            }
            return FullscreenImageFragmentArgs(__imageUrl, __caption)
        }
    }
}
