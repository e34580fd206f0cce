package app.launch

import android.os.Bundle
import androidx.annotation.IdRes

// One-time navigation action for the splash screen to consume
sealed class SplashAction {
    /**
     * Carries a navigation destination id plus the arguments forwarded to it.
     */
    object NavigateMain : SplashAction()
    data class NavigateDeepLinking(
        @IdRes val destination: Int,
        val args: Bundle
    ) : SplashAction()
}
