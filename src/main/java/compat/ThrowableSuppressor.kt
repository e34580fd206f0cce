/*
 * Attaches one throwable as suppressed to another. It uses the platform's addSuppressed when the
 * reflected SDK level is KitKat or later or cannot be read, and otherwise uses SuppressionHelper's
 * version.
 */
package compat

import android.os.Build.VERSION_CODES

import app.exceptions.SuppressionHelper

internal open class ThrowableSuppressor : SuppressionHelper() {
    /**
     * True when the SDK level is unknown or at least [api].
     */
    private fun isSdkAtLeast(api: Int): Boolean {
        val sdkInt = AndroidVersion.sdkInt
        return sdkInt == null || sdkInt >= api
    }

    override fun addSuppressed(cause: Throwable, exception: Throwable): Unit =
            if (isSdkAtLeast(VERSION_CODES.KITKAT)) {
                cause.addSuppressed(exception)
            } else {
                super.addSuppressed(cause, exception)
            }

    private object AndroidVersion {
        /**
         * Read once by reflection. A non-Int value, any thrown error, or a value of zero or less
         * gives null.
         */
        val sdkInt = try {
            val versionClass = Class.forName("android.os.Build\$VERSION")
            val sdkIntFld = versionClass.getField("SDK_INT")
            sdkIntFld
                .get(null)
                .let { if (it is Int) it else null }
        } catch (e: Throwable) {
            null
        }?.takeIf { it > 0 }
    }
}
