package crypto

import analytics.AnalyticsProvider

import java.security.SecureRandom

/**
 * Creates the shared [SecureRandom] after the provider setup has run.
 */
internal object SecureRandomFactory : () -> SecureRandom by ({
    /**
     * Must run before the SecureRandom is created so that provider setup comes first.
     */
    AnalyticsProvider.ensureInitialized()
    SecureRandom()
})
