/*
 * Holds the single navigation argument of the live stream screen and reads it back from a Bundle.
 */
package app.liveStream

import android.os.Bundle
import androidx.navigation.NavArgs

data class LiveStreamArgs(val liveStreamUrl: String) : NavArgs {

    override fun toString(): String = "LiveStreamActivityArgs(liveStreamUrl=$liveStreamUrl)"

    companion object {

        @JvmStatic
        fun fromBundle(bundle: Bundle): LiveStreamArgs {
            // The class loader is set on the bundle before any value is read from it.
            bundle.classLoader = LiveStreamArgs::class.java.classLoader
            // A missing key and a key stored with a null value each raise
            // IllegalArgumentException, with different messages.
            if (!bundle.containsKey(LIVE_STREAM_URL)) {
                throw IllegalArgumentException("Required argument \"$LIVE_STREAM_URL\" is missing and does not have an android:defaultValue")
            }
            return LiveStreamArgs(bundle.getString(LIVE_STREAM_URL)
                    ?: throw IllegalArgumentException("Argument \"$LIVE_STREAM_URL\" is marked as non-null but was passed a null value."))
        }

    }

}

/**
 * Used both as the bundle key and inside the error messages.
 */
const val LIVE_STREAM_URL = "liveStreamUrl"
