package app.ui.util

import androidx.fragment.app.Fragment

/**
 * Simple class for supplying a Fragment instance.
 * @param fragment The instance to supply.
 */
class FragmentProvider(private val fragment: Fragment) : () -> Fragment {

    override fun invoke(): Fragment {
        // Always returns the same instance it was given.
        return fragment
    }
}
