package app.ads

import android.os.Build

/**
 * Runtime environment flags.
 */
internal object DebugFlags {

    /**
     * Returns a value fixed once, when the object is first initialized.
     */
    fun isRunningOnDevice(): Boolean = runningOnDevice

    /** False when running under Robolectric. */
    private val runningOnDevice = "robolectric" != Build.FINGERPRINT

    private var knownValues = HashMap<String, String>()
}
