/*
 * Shows license text as HTML in a WebView, choosing a light or dark variant to match the current
 * night mode. The view model supplies the light/dark pair through LiveData, and each emission is
 * cached in licenseContent and rendered by loadLicenseHtml. A configuration change re-runs
 * loadLicenseHtml with the cached pair. The binding exists only between onViewCreated and
 * onDestroyView, so later callbacks reach views through the nullable _binding and do nothing once
 * it is cleared.
 */
package nz.co.obretor.news.ui.license

import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import app.ads.DebugFlags
import app.ui.bindings.LicenseInfoBinding
import app.ui.content.BaseNavigationFragment
import app.ui.content.UiDependencies
import app.ui.license.LicenseViewModel
import app.ui.util.enableForceDark
import nz.co.obretor.news.App
import nz.co.obretor.news.R
import nz.co.obretor.news.ui.common.components.CustomToolbar
import nz.co.obretor.news.ui.common.components.LceView
import ui.view.setPaddings as setRelativePaddings
import ui.view.setWebViewOptions

class LicenseInfoFragment : BaseNavigationFragment<LicenseViewModel>(R.layout.fragment_license_info) {

    override fun shouldUseMainActivity(): Boolean = false
    override fun createLceView(view: View): LceView? = view.findViewById(R.id.licenseInfo_lce)
    override fun createToolbar(view: View): CustomToolbar? = view.findViewById(R.id.licenseInfo_toolbar)
    private var _binding: LicenseInfoBinding? = null
    /**
     * Non-null view access, valid only while the view exists; reading it after onDestroyView
     * throws because _binding is then null.
     */
    val binding: LicenseInfoBinding get() = _binding!!
    /**
     * True when the UI mode's night bits equal UI_MODE_NIGHT_YES; set in onViewCreated and
     * refreshed in onConfigurationChanged.
     */
    private var nightMode = false

    // Light and dark variants of the license HTML
    private var licenseContent: Pair<String, String>? = null

    /**
     * Seeds the SavedStateHandle with the fragment arguments and ignores modelClass, always
     * building a LicenseViewModel from repositories reached through a UiDependencies assembled
     * from App.provider.
     */
    override val viewModel by viewModels<LicenseViewModel> {
        object : AbstractSavedStateViewModelFactory(this, arguments) {
            override fun <T : ViewModel> create(
                key: String,
                modelClass: Class<T>,
                handle: SavedStateHandle
            ): T {
                val container = App.provider
                val dependencies = UiDependencies(
                    container.context,
                    container.contentContainer,
                    container.accessibilityProvider,
                    container.analyticsTracker,
                    container.nielsenTracker,
                    container.deepLinkRouter,
                    container.imageLoader,
                    container.relativeTimeFormatter,
                    container.adProvider,
                    handle,
                    DebugFlags.isDebug
                )
                @Suppress("UNCHECKED_CAST")
                return LicenseViewModel(
                    dependencies.repositoryProvider.newsRepository,
                    dependencies.repositoryProvider.summaryRepository,
                    resources
                ) as T
            }
        }
    }

    override fun setupContent() {
        logScreenView("/license-info")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        _binding = LicenseInfoBinding.bind(view)
        nightMode = resources.configuration.uiMode.and(Configuration.UI_MODE_NIGHT_MASK) ==
                Configuration.UI_MODE_NIGHT_YES
        // The insets go to applyWindowInsets, which pads the container at the top.
        ViewCompat.setOnApplyWindowInsetsListener(binding.container, ::applyWindowInsets)

        binding.lce.let { lceView ->
            lceView.animationRes = R.raw.loading_section
            observe(viewModel.lceState, lceView::setState)
        }

        // Caching the pair lets a later night-mode switch redraw without asking the view model
        // again.
        observe(viewModel.licenseContentLiveData()) {
            licenseContent = it
            loadLicenseHtml()
        }
    }

    private fun loadLicenseHtml() {
        val content = licenseContent ?: return

        _binding?.webView?.let { webView ->
            webView.loadDataWithBaseURL(
                "file:///android_asset/",
                if (nightMode) content.second else content.first,
                "text/html",
                Charsets.UTF_8.name(),
                null
            )

            // Colour 0 is fully transparent, so whatever is behind the WebView shows through.
            webView.setBackgroundColor(0)
            webView.setWebViewOptions(true)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // From API 30 the flag comes from the fragment's current resources; earlier versions
        // derive it from the incoming configuration's uiMode bits.
        nightMode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            resources.configuration.isNightModeActive
        } else {
            newConfig.uiMode.and(Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        }
        loadLicenseHtml()
        super.onConfigurationChanged(newConfig)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // With the binding cleared, loadLicenseHtml, the insets listener and the pause and resume
        // hooks skip their view work.
        _binding = null
    }

    override fun onPause() {
        super.onPause()
        _binding?.webView?.onPause()
    }

    override fun onResume() {
        super.onResume()
        _binding?.webView?.let { webView ->
            webView.onResume()

            // When enableForceDark returns false, the container is painted brandWhite instead.
            if (!webView.enableForceDark()) {
                _binding?.container?.setBackgroundColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.brandWhite
                    )
                )
            }
        }
    }

    private fun applyWindowInsets(
        v: View,
        insets: WindowInsetsCompat
    ): WindowInsetsCompat {
        // For example, a 63px top inset pads the container by 63px, and the returned insets carry
        // a top of 0, so children do not pad for it again.
        _binding?.container?.setRelativePaddings(top = insets.systemWindowInsetTop)
        return insets.inset(0, insets.systemWindowInsetTop, 0, 0)
    }
}
