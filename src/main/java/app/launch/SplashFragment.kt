/*
 * Runs the launch screen. It plays an animation while the view model reports loading and shows a
 * loading, content or error view driven by the view model's state. It leaves when the view model
 * emits a navigation action. A deep link is sent as a pending intent built from the nav graph, so
 * the destination opens on a synthetic back stack, while a plain launch starts the main activity
 * directly with a fade. A nested factory builds the view model from application-wide dependencies
 * and the hosting activity's intent, and newInstance stores the deeplink string in the arguments
 * that seed its saved state.
 */
package app.launch

import android.app.PendingIntent
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.navigation.NavDeepLinkBuilder
import app.ui.content.NavigationAction
import app.ui.content.UiDependencies
import app.ui.base.BaseViewModelFragment
import app.util.openStore
import com.airbnb.lottie.LottieAnimationView
import nz.co.obretor.news.App
import nz.co.obretor.news.R
import nz.co.obretor.news.data.model.LceState
import nz.co.obretor.news.ui.MainActivity
import nz.co.obretor.news.ui.common.components.LceView
import ui.view.setVisible

class SplashFragment : BaseViewModelFragment<LaunchViewModel>(R.layout.fragment_splash) {
    /**
     * These views exist only between onViewCreated and onDestroyView, so they are nullable and
     * every use goes through a safe call.
     */
    private var animView: LottieAnimationView? = null
    private var lceView: LceView? = null

    /**
     * The factory gets this fragment so it can read the activity intent when the view model is
     * first requested.
     */
    private val viewModelLazy = viewModels<LaunchViewModel> {
        SplashViewModelFactory(
            owner = this,
            defaultArgs = arguments,
            splashFragment = this
        )
    }

    override val viewModel: LaunchViewModel
        get() = viewModelLazy.value

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the references keeps the fragment from holding a destroyed view hierarchy after
        // its view is gone.
        animView = null
        lceView = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        animView = view.findViewById(R.id.splash_anim)
        lceView = view.findViewById(R.id.splash_lce)

        // Starts the animation only when it is not already running, so repeated loading events
        // don't restart it, and a false event never stops it.
        observeEvent(viewModel.loadingState) { loading ->
            if (loading && animView?.isAnimating == false) {
                animView?.playAnimation()
            }
        }

        observeState(viewModel.lceState) {
            lceView?.setState(it)
            // The animation is hidden during errors so the error layout stands alone, and it comes
            // back for loading or content.
            animView?.setVisible(it !is LceState.Error, animate = true)
        }

        observeEvent(viewModel.navigationEvents) { action ->
            when (action) {
                is SplashAction.NavigateDeepLinking -> {
                    requireActivity().let { activity ->
                        val pendingIntent = NavDeepLinkBuilder(activity)
                            .setComponentName(MainActivity::class.java)
                            .setGraph(R.xml.nav_graph)
                            .setDestination(action.destination)
                            .setArguments(action.args)
                            .createPendingIntent(action.args, action.destination)

                        // The splash activity finishes right after sending, so the deep-linked
                        // task takes its place.
                        pendingIntent.send()
                        activity.finish()
                    }
                }

                SplashAction.NavigateMain -> {
                    requireActivity().let { activity ->
                        val mainIntent = Intent(
                            activity,
                            MainActivity::class.java
                        )
                        startActivity(mainIntent)
                        // The transition override comes after startActivity and finish so that it
                        // applies to this switch, and 0 gives the main activity no enter
                        // animation.
                        activity.finish()
                        // Fade the splash screen out instead of the default transition
                        activity.overridePendingTransition(0, R.anim.splash_fade_out)
                    }
                }
            }
        }

        // The not-found error's "Check for updates" button dispatches CheckForUpdates.
        observeEvent(viewModel.actions) { action ->
            if (action == NavigationAction.CheckForUpdates) requireContext().openStore("nz.co.obretor.news")
        }

        lceView?.apply {
            // Both error buttons are forwarded to the view model, and what each one does depends
            // on the error being shown.
            setErrorPrimaryClickListener(viewModel::onFullPageErrorPrimaryClicked)
            setErrorSecondaryClickListener(viewModel::onFullPageErrorSecondaryClicked)
        }
    }

    // The request code combines the arguments and the destination, so each deep link gets its own pending intent
    private fun NavDeepLinkBuilder.createPendingIntent(
        bundle: Bundle?,
        resId: Int
    ): PendingIntent {
        // Keys are folded in the bundle's iteration order using their values' hash codes, where a
        // null value gives 0, and the destination is then added. For example, one key whose value
        // hashes to 5 with resId 100 gives 31*(0*31+5)+100 = 255.
        val hashCode = 31 * (bundle?.let { args ->
            args.keySet().fold(0) { acc, key ->
                acc * 31 + args[key].hashCode()
            }
        } ?: 0) + resId
        // FLAG_UPDATE_CURRENT refreshes the extras of a pending intent with the same code, and
        // FLAG_IMMUTABLE keeps the intent from being changed by whoever receives it.
        return createTaskStackBuilder().getPendingIntent(
            hashCode,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )!!
    }

    class SplashViewModelFactory(
        owner: Fragment,
        defaultArgs: Bundle?,
        private val splashFragment: SplashFragment
    ) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {
        /**
         * Ignores modelClass and always builds a LaunchViewModel. The SavedStateHandle, seeded
         * from the fragment arguments, goes into UiDependencies.
         */
        override fun <T : ViewModel> create(
            key: String,
            modelClass: Class<T>,
            handle: SavedStateHandle
        ): T {
            val app = App.provider.run {
                UiDependencies(
                    context,
                    contentContainer,
                    accessibilityProvider,
                    analyticsTracker,
                    nielsenTracker,
                    deepLinkRouter,
                    imageLoader,
                    relativeTimeFormatter,
                    adProvider,
                    handle,
                    showLiveVideoHidden
                )
            }
            return LaunchViewModel(
                summaryRepository = app.repositoryProvider.summaryRepository,
                contentRepository = app.repositoryProvider.newsRepository,
                context = app.context,
                resources = app.context.resources,
                deepLinkDispatcher = app.deepLinkDispatcher,
                activityIntent = splashFragment.requireActivity().intent
            ) as T
        }
    }

    companion object {
        fun newInstance(deeplink: String?) =
            SplashFragment().apply {
                // A null deeplink is still stored under the key, as a null value.
                arguments = bundleOf("deeplink" to deeplink)
            }
    }
}
