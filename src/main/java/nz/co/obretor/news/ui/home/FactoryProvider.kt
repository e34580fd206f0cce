/*
 * Supplies, on each call, a new HomeViewModelFactory built from the fragment and its current
 * arguments bundle.
 */
package nz.co.obretor.news.ui.home

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class FactoryProvider(private val fragment: Fragment) : (() -> ViewModelProvider.Factory) {
    override fun invoke(): ViewModelProvider.Factory {
        return HomeViewModelFactory(fragment, fragment.arguments)
    }
}
