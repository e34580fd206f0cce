/*
 * Holds the navigation arguments for a reporter screen and rebuilds them from a Bundle, throwing
 * when a required key is absent.
 */
package app.reporter

import android.os.Bundle
import androidx.navigation.NavArgs

data class ReporterFragmentArgs(
    val reporterId: String,
    val fromAnalyticsId: String?,
    val reporterSectionTitle: String? = null,
) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ReporterFragmentArgs {
            bundle.classLoader = ReporterFragmentArgs::class.java.classLoader
            // reporterId must be present and non-null. A missing key and an explicit null each
            // throw IllegalArgumentException, with different messages.
            val reporterId: String? = if (bundle.containsKey("reporterId")) {
                bundle.getString("reporterId")
            } else {
                throw IllegalArgumentException("Required argument \"reporterId\" is missing and does not have an android:defaultValue")
            }
            if (reporterId == null) {
                throw IllegalArgumentException("Argument \"reporterId\" is marked as non-null but was passed a null value.")
            }
            // fromAnalyticsId must exist as a key but may hold null, so a bundle that maps the key
            // to null passes.
            val fromAnalyticsId: String? = if (bundle.containsKey("fromAnalyticsId")) {
                bundle.getString("fromAnalyticsId")
            } else {
                throw IllegalArgumentException("Required argument \"fromAnalyticsId\" is missing and does not have an android:defaultValue")
            }
            // The title is optional. A missing key yields null, which matches the constructor
            // default.
            val reporterSectionTitle: String? =
                if (bundle.containsKey("reporterSectionTitle")) bundle.getString("reporterSectionTitle") else null
            return ReporterFragmentArgs(reporterId, fromAnalyticsId, reporterSectionTitle)
        }
    }
}
