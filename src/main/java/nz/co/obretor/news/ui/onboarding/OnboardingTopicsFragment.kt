/*
 * Shows the topic-selection step of the notifications flow, either inside onboarding or as a
 * what's-new screen, as a two-column grid fed by an OnboardingTopicsViewModel. Once the view
 * exists, the fragment binds the layout and observes the view model's topics into a SectionAdapter
 * whose only built row type is the notification-settings holder. It routes close, continue and
 * later taps to the view model. The public refreshTopics redraws every row. Analytics state is
 * reset on every resume, and onAbandon runs on every stop.
 */
package nz.co.obretor.news.ui.onboarding

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapters.SectionAdapter
import app.ads.DebugFlags
import app.ui.content.BaseNavigationFragment
import app.ui.content.UiDependencies
import app.ui.bindings.OnboardingBinding
import ui.view.setPaddings as setPadding
import onboarding.NotificationSettingsViewHolder
import app.onboarding.OnboardingTopicsFragmentArgs
import app.onboarding.OnboardingTopicsViewModel
import app.ui.util.setLightStatusBars
import nz.co.obretor.news.App
import nz.co.obretor.news.R

class OnboardingTopicsFragment : BaseNavigationFragment<OnboardingTopicsViewModel>(R.layout.fragment_onboarding_topics) {

    private var _binding: OnboardingBinding? = null
    /**
     * Valid only between onViewCreated and onDestroyView; outside that window the !! throws a
     * NullPointerException.
     */
    private val binding: OnboardingBinding
        get() = _binding!!
    /**
     * Kept nullable so refreshTopics does nothing before onViewCreated has set up the grid.
     */
    private var recyclerView: RecyclerView? = null

    private val args: OnboardingTopicsFragmentArgs by navArgs()

    override val viewModel: OnboardingTopicsViewModel by viewModels {
        TopicsViewModelFactory(this, arguments, this)
    }

    override fun applyWindowStyle() {
        requireActivity().setLightStatusBars(false)
    }

    override fun shouldUseMainActivity(): Boolean = false

    override fun setupContent() {
        // For example, isOnboardingFlow true logs "/notifications-onboarding-select-topics" and
        // false logs "/notifications-whatsnew-select-topics".
        logScreenView("/notifications-${if (args.isOnboardingFlow) "onboarding" else "whatsnew"}-select-topics")
    }

    @SuppressLint("NotifyDataSetChanged")
    fun refreshTopics() {
        // Marks every item as changed, so the grid rebinds each row from the adapter's current
        // items.
        recyclerView?.adapter?.notifyDataSetChanged()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        _binding = OnboardingBinding.bind(view)

        // Keep the content clear of the system bars and consume those insets
        ViewCompat.setOnApplyWindowInsetsListener(view) { _, insets ->
            view.setPadding(
                top = insets.systemWindowInsetTop,
                bottom = insets.systemWindowInsetBottom
            )
            insets.inset(0, insets.systemWindowInsetTop, 0, insets.systemWindowInsetBottom)
        }

        val sectionAdapter = SectionAdapter(
            createViewHolder = { parent, viewType ->
                when (viewType) {
                    // Only the notification-settings view type gets a holder from this lambda;
                    // every other type yields null.
                    R.id.viewType_notification_settings ->
                        NotificationSettingsViewHolder(parent)
                    else -> null
                }
            }
        )

        // Empty emissions are ignored, so if topics goes from a filled list to an empty one, the
        // grid keeps showing the last submitted items.
        observe(viewModel.topics) { items ->
            if (items.isNotEmpty()) {
                sectionAdapter.submitItems(items)
            }
        }

        recyclerView = binding.onboardingTopics.apply {
            // Two columns; inside apply, context refers to the RecyclerView's own context.
            layoutManager = GridLayoutManager(context, 2)
            adapter = sectionAdapter
        }

        binding.onboardingClose.setOnClickListener {
            viewModel.onExitClicked()
        }

        binding.onboardingContinue.setOnClickListener {
            viewModel.onContinueClicked()
        }

        binding.onboardingLater.setOnClickListener {
            viewModel.onMaybeLaterClicked()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view hierarchy is not held while the fragment
        // instance lives on, for example on the back stack.
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        viewModel.resetAnalyticsState()
    }

    override fun onStop() {
        // Runs on each stop, including when the app goes to the background, before the fragment's
        // own stop handling.
        viewModel.onAbandon()
        super.onStop()
    }

    class TopicsViewModelFactory(
        owner: Fragment,
        defaultArgs: Bundle?,
        private val fragment: OnboardingTopicsFragment
    ) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {

        override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
            val provider = App.provider
            val uiDeps = UiDependencies(
                provider.context,
                provider.contentContainer,
                provider.accessibilityProvider,
                provider.analyticsTracker,
                provider.nielsenTracker,
                provider.deepLinkRouter,
                provider.imageLoader,
                provider.relativeTimeFormatter,
                provider.adProvider,
                handle,
                DebugFlags.isDebug,
            )
            return OnboardingTopicsViewModel(
                fragment.args.isOnboardingFlow,
                uiDeps.analyticsProvider,
                uiDeps.timeProvider,
                uiDeps.repositoryProvider.summaryRepository,
                uiDeps.repositoryProvider.newsRepository,
                uiDeps.context.resources
            ) as T
        }
    }
}
