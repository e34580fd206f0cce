package onboarding

import android.os.Bundle
import androidx.navigation.NavArgs

data class OnboardingConfirmationFragmentArgs(
    val isOnboardingFlow: Boolean = false
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putBoolean("isOnboardingFlow", this.isOnboardingFlow)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): OnboardingConfirmationFragmentArgs {
            // The class loader is set before reading, so the bundle can be unparcelled with this
            // class's loader.
            bundle.classLoader = OnboardingConfirmationFragmentArgs::class.java.classLoader
            // A missing key reads as false, the same as the constructor default.
            val isOnboardingFlow = if (bundle.containsKey("isOnboardingFlow")) {
                bundle.getBoolean("isOnboardingFlow")
            } else {
                false
            }
            return OnboardingConfirmationFragmentArgs(isOnboardingFlow)
        }
    }
}
