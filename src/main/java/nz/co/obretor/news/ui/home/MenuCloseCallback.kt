/*
 * Exposes the view model's closeMenu as a no-argument callback.
 */
package nz.co.obretor.news.ui.home

import app.home.SummaryViewModel

class MenuCloseCallback(private val viewModel: SummaryViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.closeMenu()
    }
}
