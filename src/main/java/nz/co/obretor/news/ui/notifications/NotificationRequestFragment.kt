/*
 * Shows the notification permission request screen, records a screen view under a fixed path and
 * passes the user's choice to its view model. The view model is built by the nested factory. The
 * factory reads shared services from App.provider and hands the summary repository, news
 * repository and resources to NotificationsWhatsNewViewModel. The primary button reports allowed =
 * true and the secondary reports allowed = false. What follows the choice is up to the view model.
 */
package nz.co.obretor.news.ui.notifications

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import app.ui.content.BaseNavigationFragment
import app.ui.content.UiDependencies
import nz.co.obretor.news.App
import nz.co.obretor.news.R
import notifications.NotificationsWhatsNewViewModel

class NotificationRequestFragment : BaseNavigationFragment<NotificationsWhatsNewViewModel>(R.layout.fragment_notifications) {
    override fun shouldUseMainActivity(): Boolean = false

    override fun setupContent() {
        logScreenView(NOTIFICATION_REQUEST_SCREEN)
    }

    /**
     * The owner lambda returns this fragment, so the view model is tied to this fragment rather
     * than its activity. The factory gets the fragment's arguments as default saved-state values.
     */
    override val viewModel: NotificationsWhatsNewViewModel by viewModels({ this }) { ViewModelFactory(this, arguments) }

    class ViewModelFactory(saveStateOwner: Fragment, defaultArgs: Bundle?) :
        AbstractSavedStateViewModelFactory(saveStateOwner, defaultArgs) {

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
            val appContainer = App.provider
            val uiDependencies = UiDependencies(
                context = appContainer.context,
                repositoryProvider = appContainer.contentContainer,
                accessibilityProvider = appContainer.accessibilityProvider,
                analyticsProvider = appContainer.analyticsTracker,
                nielsenAnalyticsProvider = appContainer.nielsenTracker,
                deepLinkDispatcher = appContainer.deepLinkRouter,
                imageProvider = appContainer.imageLoader,
                timeProvider = appContainer.relativeTimeFormatter,
                showLiveVideoHidden = appContainer.showLiveVideoHidden,
                adProvider = appContainer.adProvider,
                savedStateHandle = handle
            )
            // Only resources and the two repositories are passed on; the rest of UiDependencies,
            // including the saved-state handle, never reaches this view model.
            val resources = uiDependencies.context.resources
            val summaryRepository = uiDependencies.repositoryProvider.summaryRepository
            val newsRepository = uiDependencies.repositoryProvider.newsRepository

            return NotificationsWhatsNewViewModel(
                summaryRepository,
                newsRepository,
                resources
            ) as T
        }
    }

    internal companion object {
        private const val NOTIFICATION_REQUEST_SCREEN: String = "/allow-notification-request"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireViewById throws if either button is missing, so both ids must stay in
        // fragment_notifications.
        view.requireViewById<Button>(R.id.notification_button_primary).setOnClickListener { onPrimaryButtonClick() }
        view.requireViewById<Button>(R.id.notification_button_secondary).setOnClickListener { onSecondaryButtonClick() }
    }

    private fun onPrimaryButtonClick() {
        viewModel.onNotificationChoice(allowed = true)
    }

    private fun onSecondaryButtonClick() {
        viewModel.onNotificationChoice(allowed = false)
    }
}
