/*
 * Base dialog fragment that turns navigation actions emitted by a view model into navigation,
 * intents and toasts. While resumed, it observes the view model's actions LiveData through the
 * view lifecycle owner. It hands each event to ActionHandler, which calls handleAction and records
 * any exception to Crashlytics instead of crashing, and onPause removes that observer. It also
 * keeps a destinationId that is saved with the instance state and checked against the nav back
 * stack in onViewCreated. It reapplies the activity's light-status-bar setting when the dialog is
 * started, dismissed or reconfigured.
 */
package app.ui.content

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Toast
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.app.ShareCompat
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import app.ads.DebugFlags
import app.event.Event2
import app.fragment.BaseLayoutDialogFragment
import app.ui.util.setLightStatusBars
import app.ui.util.isLightStatusBar
import app.util.openStore
import nz.co.obretor.news.R
import ui.view.ContextDimens

abstract class BaseDialogFragment<VM : BaseContentViewModel> : BaseLayoutDialogFragment {

    companion object

    /**
     * Callable wrapper, so an event can be consumed as a plain function; it holds the fragment
     * that it dispatches to.
     */
    class ActionHandler(private val fragment: BaseDialogFragment<*>) : (NavigationAction) -> Unit {

        private fun dispatchAction(action: NavigationAction) {
            try {
                fragment.handleAction(action)

            } catch (e: Exception) {
                // A failing action is reported and dropped, so a bad link or a missing destination
                // doesn't crash the dialog.
                Firebase.crashlytics.recordException(e)
            }
        }

        override fun invoke(action: NavigationAction) {
            dispatchAction(action)
        }
    }

    constructor() : super()

    constructor(themeResId: Int) : super(themeResId)

    abstract val viewModel: VM

    private val theme = R.style.AppTheme_FullscreenDialogDark
    /**
     * A single observer instance is kept so the same reference can be removed in onPause; each
     * event is consumed with a new ActionHandler.
     */
    private val observer = Observer<Event2<NavigationAction>> { event -> event.consumeWith(ActionHandler(this)) }
    /**
     * -1 means no destination has been recorded yet; onViewCreated replaces it with a destination
     * id from the back stack.
     */
    private var destinationId: Int = -1

    override fun getThemeResId(): Int {
        return theme
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        requireActivity().apply {
            setLightStatusBars(isLightStatusBar())
        }
    }

    override fun onPause() {
        super.onPause()
        // Any exception from reaching the view model or from removing the observer is ignored.
        try {
            viewModel.actions.removeObserver(observer)
        } catch (e: Exception) {
        }
    }

    override fun onResume() {
        super.onResume()
        // The subscription waits for a view lifecycle owner, so actions are only delivered while a
        // view exists and stop when that view is destroyed.
        viewLifecycleOwnerLiveData.observe(this) { owner ->
            try {
                viewModel.actions.observe(owner, observer)
            } catch (e: Exception) {
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back in onViewCreated, so the dialog keeps its destination across recreation.
        outState.putInt("destinationId", getDestinationId())
    }

    override fun onStart() {
        super.onStart()
        updateSystemBars()
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        val controller = findNavController()
        // The saved value wins; without a bundle, the current field value (initially -1) is kept.
        setDestinationId(
            bundle?.getInt("destinationId", getDestinationId()) ?: getDestinationId()
        )
        // Assumes the controller has a current back-stack entry; the !! throws otherwise.
        if (getDestinationId() != -1) {
            // getBackStackEntry throws IllegalArgumentException when the id is not on the back
            // stack; for example, a restored id that was popped is replaced by the current entry's
            // destination id.
            try {
                controller.getBackStackEntry(getDestinationId())
            } catch (iA: IllegalArgumentException) {
                setDestinationId(controller.currentBackStackEntry!!.destination.id)
            }
        } else setDestinationId(controller.currentBackStackEntry!!.destination.id)
    }

    /**
     * Open so subclasses can handle more actions; Back, None, UpdateConfirmed, ShowDialog and any
     * other unlisted action fall through to the empty else here.
     */
    open fun handleAction(action: NavigationAction) {
        when (action) {
            is NavigationAction.Navigate -> {
                val controller = findNavController()
                controller.navigate(action.directions, action.options)
            }
            is NavigationAction.NavigateUp -> {
                val controller = findNavController()
                controller.navigateUp()
            }
            is NavigationAction.RateApp, NavigationAction.CheckForUpdates -> {
                // Both actions open the store page for a fixed package id; nothing happens if the
                // fragment is detached and context is null.
                context?.let {
                    it.openStore("nz.co.obretor.news")
                }
            }
            is NavigationAction.Share -> {
                // Builds a chooser whose text is the share_message string formatted with the title
                // and the link.
                val shareIntent = ShareCompat.IntentBuilder
                    .from(requireActivity())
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
                startActivity(shareIntent)
            }
            is NavigationAction.OpenLink -> {
                // Internal links use a custom tab; any launch failure shows the missing-article
                // toast.
                if (!action.external) {
                    try {
                        CustomTabsIntent.Builder()
                            .build()
                            .launchUrl(requireContext(), Uri.parse(action.url))
                    } catch (e: Exception) {
                        showArticleError()
                    }
                } else {
                    try {
                        // A mailto url goes to ACTION_SENDTO, so a mail app handles it; other urls
                        // get a main-action selector limited to browser apps, with the url as
                        // data.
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
                        showArticleError()
                        // The failing url is logged and the exception recorded only when
                        // DebugFlags.isRunningOnDevice() returns true.
                        if (DebugFlags.isRunningOnDevice()) {
                            val message = "Error opening link ${action.url} in browser"
                            if (message.isNotEmpty()) {
                                Firebase.crashlytics.log(message)
                            }
                            Firebase.crashlytics.recordException(e)
                        }
                    }
                }
            }
            is NavigationAction.ShowToast -> {
                val context = requireContext()
                // duration is passed straight to Toast, so it is expected to be Toast.LENGTH_SHORT
                // or Toast.LENGTH_LONG.
                val toast = Toast.makeText(context, action.message, action.duration)
                toast.show()
            }
            is NavigationAction.OpenNotificationSettings -> {
                openNotificationSettings()
            }
            else -> {}
        }
    }

    open fun getDestinationId(): Int {
        return destinationId
    }

    fun openNotificationSettings() {
        val context = requireContext()
        startActivity(createNotificationSettingsIntent(context))
    }

    /**
     * Builds an intent that opens this app's notification settings screen.
     */
    private fun createNotificationSettingsIntent(context: Context): Intent {
        val intent = Intent()


        // From Android 8.0 (API 26), the public action and EXTRA_APP_PACKAGE are used; older
        // versions use the raw action string with package-name and uid extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
        } else {
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("app_package", context.packageName)
            intent.putExtra("app_uid", context.applicationInfo.uid)
        }

        return intent
    }

    /**
     * Reapplies the activity's current light-status-bar state; it is open so subclasses can set
     * the bars differently, and it runs from onStart and onConfigurationUpdated.
     */
    open fun updateSystemBars() {
        requireActivity().apply {
            setLightStatusBars(isLightStatusBar())
        }
    }

    /**
     * Called by the host activity after a configuration change; the system bars are updated again.
     */
    open fun onConfigurationUpdated() {
        updateSystemBars()
    }

    open fun setDestinationId(id: Int) {
        this.destinationId = id
    }

    /**
     * Long toast with the missing-article message, used for every link-opening failure.
     */
    fun showArticleError() {
        Toast
            .makeText(
                requireContext(),
                R.string.error_missing_article_body,
                Toast.LENGTH_LONG
            )
            .show()
    }
}
