/*
 * Base fragment that turns a view model's navigation actions into Android navigation, store links,
 * share sheets, link opening, dialogs, toasts and the notification settings screen. The action
 * observer is attached in onResume to the current view lifecycle owner and removed in onPause, so
 * actions are handled only while the fragment is resumed. In onViewCreated, the toolbar and LCE
 * view come from overridable hooks, and the destination id is resolved from saved state or the
 * navigation back stack. Dialog callbacks, toolbar logo clicks and full-page error buttons are
 * forwarded to the view model.
 */
package app.ui.content

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Toast
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.app.ShareCompat
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import app.ads.DebugFlags
import app.event.Event2 as Event
import app.ui.base.BaseViewModelFragment
import app.ui.dialog.DialogListener
import app.ui.util.findAppCompatActivity
import app.ui.util.setLightStatusBars
import app.ui.util.isLightStatusBar
import app.util.openStore
import nz.co.obretor.news.R
import nz.co.obretor.news.ui.MainActivity
import nz.co.obretor.news.ui.common.components.CustomToolbar
import nz.co.obretor.news.ui.common.components.LceView
import nz.co.obretor.news.ui.dialog.AlertDialogFragment

abstract class BaseNavigationFragment<VM : BaseContentViewModel> : BaseViewModelFragment<VM>,
    DialogListener {
    constructor() : super()
    constructor(@LayoutRes layoutResId: Int) : super(layoutResId)

    protected var toolbar: CustomToolbar? = null
    protected var lceView: LceView? = null
    /**
     * The value -1 means no destination is known. onViewCreated replaces it with the id of a back
     * stack entry, and onSaveInstanceState stores it under STATE_DESTINATION_ID.
     */
    private var destinationId = -1
    private var menuItemSelected = false

    /**
     * The event's action is passed to handleAction. Any exception it throws is recorded in
     * Crashlytics instead of propagating out of the LiveData callback.
     */
    private val observer = Observer<Event<NavigationAction>> { event ->
        event.consumeWith { action ->
            try {
                handleAction(action)
            } catch (e: Exception) {
                Firebase.crashlytics.recordException(e)
            }
        }
    }

    abstract fun setupContent()

    open fun createToolbar(view: View): CustomToolbar? = null

    abstract fun shouldUseMainActivity(): Boolean

    /**
     * This does nothing unless the host is MainActivity. Screens that use the main activity
     * refresh its sections; other screens clear its loading state.
     */
    open fun syncActivityState() {
        val isMainActivity = shouldUseMainActivity()
        val activity = activity as? MainActivity ?: return

        if (isMainActivity) {
            activity.refreshSections()
        } else {
            activity.viewModel.clearLoading()
        }
    }

    /**
     * Re-applies the activity's current light-status-bar value. It runs in onStart and again from
     * onConfigurationUpdated.
     */
    open fun applyWindowStyle() {
        val activity = requireActivity()
        activity.setLightStatusBars(activity.isLightStatusBar())
    }

    /**
     * Set by the host activity when a toolbar menu item, the up button included, was tapped.
     */
    fun setMenuItemSelected(selected: Boolean) {
        menuItemSelected = selected
    }

    fun isMenuItemSelected(): Boolean = menuItemSelected

    /**
     * Called by the host activity after a configuration change; the window style is applied again.
     */
    open fun onConfigurationUpdated() {
        applyWindowStyle()
    }

    open fun setDestinationId(@IdRes destination: Int) {
        destinationId = destination
    }

    open fun createLceView(view: View): LceView? = null

    /**
     * Shown for every failed link opening in handleAction, not only for a missing article body.
     */
    fun showMissingBodyError() {
        Toast.makeText(requireContext(), R.string.error_missing_article_body, Toast.LENGTH_LONG)
            .show()
    }

    /**
     * No-op by default. onBackPressed calls it with followsSwipe left at false.
     */
    open fun trackBackNavigation(followsSwipe: Boolean = false) {
    }

    /**
     * Actions with no branch here fall into the empty else branch and are ignored. Subclasses can
     * override this to handle them.
     */
    open fun handleAction(action: NavigationAction) {
        when (action) {
            is NavigationAction.Navigate -> {
                // A failed navigation is swallowed. It is logged and recorded in Crashlytics only
                // when DebugFlags.isDebug is set.
                try {
                    findNavController().navigate(action.directions, action.options)
                } catch (e: Exception) {
                    if (DebugFlags.isDebug) {
                        val message =
                            "cannot navigate to ${action.directions.actionId}: $e"
                        if (message.isNotEmpty()) {
                            Firebase.crashlytics.log(message)
                        }
                        Firebase.crashlytics.recordException(RuntimeException(message))
                    }
                }
            }
            NavigationAction.NavigateUp -> findNavController().navigateUp()
            // All three actions open the store page for the same package. If the fragment has no
            // context, the action is dropped without any message.
            NavigationAction.RateApp, NavigationAction.UpdateConfirmed, NavigationAction.CheckForUpdates -> {
                val ctx = context ?: return
                ctx.openStore("nz.co.obretor.news")
            }
            is NavigationAction.Share -> {
                // The chooser text is the share_message string formatted with the action's title
                // and link, in that order.
                val intent = ShareCompat.IntentBuilder.from(requireActivity())
                    .setType("text/plain")
                    .setChooserTitle(R.string.share)
                    .setText(
                        resources.getString(
                            R.string.share_message,
                            action.title,
                            action.link
                        )
                    )
                    .createChooserIntent()
                startActivity(intent)
            }
            is NavigationAction.OpenLink -> {
                // Non-external links open in a Custom Tab. If launching fails, only the toast is
                // shown.
                if (!action.external) {
                    try {
                        CustomTabsIntent.Builder()
                            .build()
                            .launchUrl(
                                requireContext(),
                                Uri.parse(action.url)
                            )
                    } catch (_: Exception) {
                        showMissingBodyError()
                    }
                } else {
                    try {
                        // A url starting with "mailto" is sent with ACTION_SENDTO. Any other url
                        // is sent to a main-activity selector limited to browser apps. In both
                        // cases the url becomes the intent data.
                        val intent = if (action.url.startsWith("mailto")) {
                            Intent(Intent.ACTION_SENDTO)
                        } else {
                            Intent.makeMainSelectorActivity(
                                Intent.ACTION_MAIN,
                                Intent.CATEGORY_APP_BROWSER
                            )
                        }
                        intent.data = Uri.parse(action.url)
                        startActivity(intent)
                    } catch (e: Exception) {
                        showMissingBodyError()
                        if (DebugFlags.isDebug) {
                            val message = "Error opening link ${action.url} in browser"
                            if (message.isNotEmpty()) {
                                Firebase.crashlytics.log(message)
                            }
                            Firebase.crashlytics.recordException(e)
                        }
                    }
                }
            }
            is NavigationAction.ShowDialog -> {
                // The dialog is built with this fragment as its target and shown under the
                // dialog's own tag. Its callbacks arrive at the DialogListener overrides below.
                AlertDialogFragment.newInstanceWithTarget(action.dialog, this)
                    .show(
                        parentFragmentManager,
                        action.dialog.tag
                    )
            }
            is NavigationAction.ShowToast -> {
                Toast.makeText(requireContext(), action.message, action.duration).show()
            }
            NavigationAction.OpenNotificationSettings -> {
                openNotificationSettings()
            }
            else -> {}
        }
    }

    open fun getDestinationId(): Int = destinationId

    /**
     * The three DialogListener callbacks pass their arguments straight to the view model.
     */
    override fun onDialogButton(tag: String, button: Int, bundle: Bundle?) {
        viewModel.onDialogButton(tag, button, bundle)
    }

    override fun onDialogDismissed(tag: String, bundle: Bundle?) {
        viewModel.onDialogDismissed(tag, bundle)
    }

    override fun onLinkClicked(tag: String, url: String, bundle: Bundle?) {
        viewModel.onLinkClicked(tag, url, bundle)
    }

    /**
     * The back press is tracked first. It is consumed if the view model allows a retry; otherwise
     * the parent's result is used. An exception counts as consumed.
     */
    override fun onBackPressed(): Boolean {
        trackBackNavigation()
        return try {
            viewModel.allowsRetry() || super.onBackPressed()
        } catch (e: Exception) {
            true
        }
    }

    override fun onPause() {
        super.onPause()

        try {
            // This pairs with the observe call in onResume, so no actions are delivered between
            // pause and the next resume. Failures are ignored.
            viewModel.actions.removeObserver(observer)
        } catch (e: Exception) {
        }
    }

    override fun onResume() {
        super.onResume()

        // The observer is registered against each view lifecycle owner as it is published, rather
        // than against the fragment itself.
        observeLiveData(viewLifecycleOwnerLiveData) { owner ->
            try {
                viewModel.actions.observe(owner, observer)
            } catch (e: Exception) {
            }
        }

        // The activity state is synced before setupContent runs. The toolbar becomes the support
        // action bar only when it is visible after setup.
        syncActivityState()

        setupContent()

        if (toolbar?.visibility == View.VISIBLE) {
            context?.findAppCompatActivity()?.setSupportActionBar(toolbar)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Restored in onViewCreated, so the fragment can find its back stack entry after
        // recreation.
        outState.putInt(STATE_DESTINATION_ID, getDestinationId())
    }

    override fun onStart() {
        super.onStart()

        applyWindowStyle()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolbar = createToolbar(view)
        lceView = createLceView(view)

        val controller = findNavController()
        // With a saved value of 42, the id becomes 42. Without a bundle, the current field value
        // is kept, which is -1 unless setDestinationId ran earlier.
        val initialDestinationId =
            savedInstanceState?.getInt(STATE_DESTINATION_ID, getDestinationId()) ?: getDestinationId()

        setDestinationId(initialDestinationId)

        // getBackStackEntry throws IllegalArgumentException when the id is not on the back stack.
        // In that case, or when no id is set, the current entry's destination is used. The !!
        // requires that a current entry exists.
        if (getDestinationId() != -1) {
            try {
                controller.getBackStackEntry(getDestinationId())
            } catch (e: IllegalArgumentException) {
                val entry = controller.currentBackStackEntry!!
                setDestinationId(entry.destination.id)
            }
        } else {
            val entry = controller.currentBackStackEntry!!
            setDestinationId(entry.destination.id)
        }

        toolbar?.let { bar ->
            bar.setLogoClickListener {
                viewModel.goHome()
                val activity = activity as? MainActivity ?: return@setLogoClickListener
                activity.resetSelection()
            }

            observeLiveData(viewModel.logoDescription) { description ->
                bar.setLogoDescription(description)
            }
        }

        // The error screen's primary and secondary buttons call the matching view model handlers.
        lceView?.let { lce ->
            lce.setErrorPrimaryClickListener(viewModel::onFullPageErrorPrimaryClicked)
            lce.setErrorSecondaryClickListener(viewModel::onFullPageErrorSecondaryClicked)
        }
    }

    fun openNotificationSettings() {
        startActivity(buildNotificationSettingsIntent(requireContext()))
    }

    /**
     * Both branches use the same action. From Android O the package goes in
     * Settings.EXTRA_APP_PACKAGE; below it, the "app_package" and "app_uid" extras carry the
     * package name and application uid.
     */
    fun buildNotificationSettingsIntent(context: Context): Intent {
        return Intent().apply {
            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                    action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                    putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                }
                else -> {
                    action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                    putExtra("app_package", context.packageName)
                    putExtra("app_uid", context.applicationInfo.uid)
                }
            }
        }
    }

    fun logScreenView(screenName: String) {
        // The same name is logged as both screen name and screen class, so both parameters always
        // match.
        FirebaseAnalytics.getInstance(requireContext()).logEvent(
            FirebaseAnalytics.Event.SCREEN_VIEW,
            Bundle().apply {
                putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName)
                putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenName)
            }
        )
    }

    companion object {
        private const val STATE_DESTINATION_ID = "destinationId"
    }
}
