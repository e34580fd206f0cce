/*
 * Reads the single navigation argument of the topics screen from a Bundle.
 */
package app.onboarding

import android.os.Bundle
import androidx.navigation.NavArgs

data class OnboardingTopicsFragmentArgs(
  val isOnboardingFlow: Boolean = true
) : NavArgs {
  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): OnboardingTopicsFragmentArgs {
      bundle.classLoader = OnboardingTopicsFragmentArgs::class.java.classLoader
      val __isOnboardingFlow : Boolean
      // A missing key yields true, so an empty bundle means the onboarding flow; Bundle.getBoolean
      // alone would return false for an absent key.
      if (bundle.containsKey("isOnboardingFlow")) {
        __isOnboardingFlow = bundle.getBoolean("isOnboardingFlow")
      } else {
        __isOnboardingFlow = true
      }
      return OnboardingTopicsFragmentArgs(__isOnboardingFlow)
    }
  }
}
