/*
 * Builds the three navigation actions that leave the topics screen: to the confirmation screen
 * carrying the onboarding flag, back to the root, and to the good-choice screen. The constructor
 * is private, so callers reach these only through the companion's factory functions, and the
 * argument-carrying action type stays hidden behind NavDirections.
 */
package app.onboarding

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import nz.co.obretor.news.R

public class OnboardingTopicsFragmentDirections private constructor() {
  private data class ActionOnboardingTopicsFragmentToOnboardingConfirmationFragment(
    public val isOnboardingFlow: Boolean = true
  ) : NavDirections {
    public override val actionId: Int = R.id.action_onboardingTopicsFragment_to_onboardingConfirmationFragment

    /**
     * A new Bundle is built on every read, holding the flag under the same key that
     * OnboardingTopicsFragmentArgs.fromBundle reads back.
     */
    public override val arguments: Bundle
      @SuppressWarnings("CheckResult")
      get() {
        val result = Bundle()
        result.putBoolean("isOnboardingFlow", this.isOnboardingFlow)
        return result
      }
  }

  public companion object {
    public fun actionToConfirmation(isOnboardingFlow: Boolean): NavDirections =
        ActionOnboardingTopicsFragmentToOnboardingConfirmationFragment(isOnboardingFlow)

    /**
     * These two actions carry no arguments, so a plain action id is enough.
     */
    public fun actionPopToRoot(): NavDirections =
        ActionOnlyNavDirections(R.id.action_onboardingTopicsFragment_popToRoot)

    public fun actionToNotificationsGoodChoice(): NavDirections =
        ActionOnlyNavDirections(R.id.action_onboardingTopicsFragment_to_notificationsGoodChoiceFragment)
  }
}
