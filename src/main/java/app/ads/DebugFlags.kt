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

    /** This build is a release build: no debug variant is built. */
    const val isDebug: Boolean = false

    /** Crash reports and their log lines are only sent from a device, never from a test run. */
    fun isCrashReportingEnabled(): Boolean = runningOnDevice

    /** Ads are requested wherever the app runs; the ad SDK decides whether one fills. */
    fun adsEnabled(): Boolean = true
}
