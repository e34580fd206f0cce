/*
 * Builds the gallery screen's arguments from a Bundle. storyId must be present and not null, while
 * galleryId must be present but may be null. Either key being absent throws
 * IllegalArgumentException, as does a null storyId.
 */
package gallery

import android.os.Bundle
import androidx.navigation.NavArgs

data class GalleryFragmentArgs(
    val storyId: String,
    val galleryId: String?
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): GalleryFragmentArgs {
            // The loader is assigned first, before any value is read from the bundle.
            bundle.classLoader = GalleryFragmentArgs::class.java.classLoader
            val __storyId: String
            if (bundle.containsKey("storyId")) {
                __storyId = bundle.getString("storyId")
                    ?: throw IllegalArgumentException("Argument \"storyId\" is marked as non-null but was passed a null value.")
            } else {
                throw IllegalArgumentException("Required argument \"storyId\" is missing and does not have an android:defaultValue")
            }
            val __galleryId: String?
            if (bundle.containsKey("galleryId")) {
                // For example, a bundle holding galleryId mapped to null yields a null galleryId
                // instead of an exception.
                __galleryId = bundle.getString("galleryId")
            } else {
                throw IllegalArgumentException("Required argument \"galleryId\" is missing and does not have an android:defaultValue")
            }
            return GalleryFragmentArgs(__storyId, __galleryId)
        }
    }
}
