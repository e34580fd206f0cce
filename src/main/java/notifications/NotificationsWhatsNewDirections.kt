/*
 * Builds navigation directions from the what's-new screen to the onboarding topics screen, passing
 * whether the topics screen is part of the onboarding flow.
 */
package notifications

import android.os.Bundle
import androidx.navigation.NavDirections
import nz.co.obretor.news.R

class NotificationsWhatsNewDirections {

    data class ActionNotificationsWhatsNewFragmentToOnboardingTopicsFragment(
        val isOnboardingFlow: Boolean = true
    ) : NavDirections {
        override val actionId: Int = R.id.action_notificationsWhatsNewFragment_to_onboardingTopicsFragment

        /**
         * Built fresh on each read, holding only the isOnboardingFlow boolean under that key.
         */
        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putBoolean("isOnboardingFlow", this.isOnboardingFlow)
                return result
            }
    }

    companion object {
        fun actionToOnboardingTopics(isOnboardingFlow: Boolean): NavDirections = ActionNotificationsWhatsNewFragmentToOnboardingTopicsFragment(
            isOnboardingFlow
        )
    }
}
