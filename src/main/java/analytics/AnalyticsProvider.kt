package analytics

import java.security.Security

/**
 * Security provider setup, run once before the first [java.security.SecureRandom] is created.
 */
internal object AnalyticsProvider {
    private val providers by lazy { Security.getProviders() }

    /**
     * Reading the lazy value loads the installed providers once. Later calls do nothing.
     */
    fun ensureInitialized() {
        providers
    }
}
