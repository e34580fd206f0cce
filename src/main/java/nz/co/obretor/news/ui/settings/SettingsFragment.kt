/*
 * Shows the notification settings screen as a RecyclerView list driven by a
 * NotificationSettingsViewModel. When the view is created, the fragment binds the layout and pads
 * it below the top system inset. It then builds a SectionAdapter whose rows come from
 * ViewHolderFactory and feeds it the view model's item lists. The view model is built lazily by
 * FactoryProvider, which gathers UiDependencies from App.provider and the SavedStateHandle.
 * onResume asks the view model to refresh, and the binding exists only between onViewCreated and
 * onDestroyView.
 */
package nz.co.obretor.news.ui.settings

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import adapters.SectionAdapter
import app.ui.content.BaseNavigationFragment
import app.ui.content.UiDependencies
import app.ui.bindings.SettingsBinding
import ui.view.setPaddings as setRelativePaddings
import app.list.item.FeedItem
import app.notifications.NotificationGroupViewHolder
import app.notifications.NotificationSettingsViewHolder
import app.notifications.NotificationSettingsViewModel
import app.notifications.NotificationStatusViewHolder
import nz.co.obretor.news.App
import nz.co.obretor.news.R
import nz.co.obretor.news.ui.common.components.CustomToolbar
import nz.co.obretor.news.ui.common.components.LceView

class SettingsFragment : BaseNavigationFragment<NotificationSettingsViewModel>(R.layout.fragment_settings) {

    private val settingsViewModel by viewModels<NotificationSettingsViewModel>(
        factoryProducer = FactoryProvider(fragment = this, owner = this)
    )

    private var recyclerView: RecyclerView? = null

    private var settingsBinding: SettingsBinding? = null

    /**
     * Throws a NullPointerException if read before onViewCreated or after onDestroyView, because
     * the backing field is null outside that window.
     */
    val binding: SettingsBinding
        get() = settingsBinding!!

    override fun shouldUseMainActivity() = false

    override fun setupContent() {
        logScreenView("/settings")
    }

    // Pads the view below the top system window inset and consumes that inset.
    private fun applyWindowInsets(view: View, v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        view.setRelativePaddings(top = insets.systemWindowInsetTop)
        return insets.inset(0, insets.systemWindowInsetTop, 0, 0)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun refreshAdapter() {
        // Rebinds every row. Does nothing while recyclerView or its adapter is still null, such as
        // before onViewCreated.
        recyclerView?.adapter?.notifyDataSetChanged()
    }

    override val viewModel: NotificationSettingsViewModel get() = settingsViewModel

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view, so the binding is dropped here to stop it holding on
        // to the destroyed view hierarchy.
        settingsBinding = null
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first. That comes after onViewCreated, so the items
        // observer is already registered when the refresh starts.
        viewModel.refreshOnResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        settingsBinding = SettingsBinding.bind(view)

        ViewCompat.setOnApplyWindowInsetsListener(view) { v: View, insets: WindowInsetsCompat ->
            return@setOnApplyWindowInsetsListener applyWindowInsets(view, v, insets)
        }

        val adapter = SectionAdapter(createViewHolder = ViewHolderFactory)

        // The observer only calls setItems on the adapter, so it can be registered before the
        // adapter is attached to the RecyclerView.
        observe(viewModel.items, ItemsObserver(adapter))

        recyclerView = binding.contentRecyclerView
        recyclerView?.adapter = adapter
    }

    override fun createLceView(view: View): LceView {
        val contentView = view.findViewById<View>(R.id.settings_lce)
        return contentView as LceView
    }

    override fun createToolbar(view: View): CustomToolbar {
        return view.requireViewById(R.id.settings_toolbar)
    }

    class ItemsObserver(private val adapter: SectionAdapter) : (List<FeedItem>) -> Unit {
        override fun invoke(items: List<FeedItem>) {
            // An empty list is ignored, so the adapter keeps whatever rows it last showed instead
            // of being cleared.
            if (items.isNotEmpty()) {
                adapter.setItems(items)
            }
        }
    }

    private object ViewHolderFactory : (ViewGroup, Int) -> RecyclerView.ViewHolder? {
        override fun invoke(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder? {
            // View types are resource ids. Any other id gives null, which is left for
            // SectionAdapter to handle.
            return when (viewType) {
                R.id.viewType_notification_group -> NotificationGroupViewHolder(parent)
                R.id.viewType_notification_settings -> NotificationSettingsViewHolder(parent)
                R.id.viewType_notification_status -> NotificationStatusViewHolder(parent)
                else -> null
            }
        }
    }

    /**
     * At the call site, fragment and owner are the same instance. The fragment supplies the
     * saved-state registry and its arguments as default args, and owner supplies resources.
     */
    private class FactoryProvider(private val fragment: Fragment, private val owner: SettingsFragment) : () -> ViewModelProvider.Factory {
        override fun invoke(): ViewModelProvider.Factory {
            return SettingsViewModelFactory(fragment, fragment.arguments, owner)
        }

        private class SettingsViewModelFactory(
            fragment: Fragment,
            defaultArgs: Bundle?,
            private val owner: SettingsFragment
        ) : AbstractSavedStateViewModelFactory(fragment, defaultArgs) {

            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
                // Dependencies are read from the global App.provider each time a view model is
                // created, not passed in through the constructor.
                val appContainer = App.provider
                val uiDependencies = UiDependencies(
                    appContainer.context,
                    appContainer.contentContainer,
                    appContainer.accessibilityProvider,
                    appContainer.analyticsTracker,
                    appContainer.nielsenTracker,
                    appContainer.deepLinkRouter,
                    appContainer.imageLoader,
                    appContainer.relativeTimeFormatter,
                    appContainer.adProvider,
                    handle,
                    appContainer.showLiveVideoHidden
                )
                // modelClass is ignored and a NotificationSettingsViewModel is always returned, so
                // the unchecked cast to T holds only because viewModels asks for that class.
                return NotificationSettingsViewModel(
                    uiDependencies.analyticsProvider,
                    uiDependencies.repositoryProvider.summaryRepository,
                    uiDependencies.repositoryProvider.newsRepository,
                    owner.resources
                ) as T
            }
        }
    }
}
