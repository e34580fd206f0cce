/*
 * Toolbar subclass that inflates its own layout of screen title, logo, right button and extra
 * button, fills them once from styled attributes during construction, and attaches itself as the
 * support action bar of the hosting activity when one is found. Toolbar's built-in title and
 * subtitle are cleared and their setters overridden to do nothing, so the only title shown is the
 * one read at construction. After that, callers change the views only through the listener,
 * description and visibility methods, which reach them through the nullable binding.
 */
package nz.co.obretor.news.ui.common.components

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.Toolbar
import app.ui.bindings.ToolbarBinding
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import app.ads.DebugFlags
import app.ads.StyleableAttrs
import ui.view.ContextDimens
import ui.view.hasText
import ui.view.setDefaultDebounceClickListener
import ui.view.setVisible
import nz.co.obretor.news.R
import app.ui.util.findAppCompatActivity

/**
 * Toolbar with its own screen title, logo, right button and extra button, configured through
 * styled attributes.
 */
class CustomToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.toolbarStyle
) : Toolbar(context, attrs, defStyleAttr) {

    /**
     * Assigned once in init, but every member reaches views through safe calls, so a null binding
     * turns each method into a no-op.
     */
    private var binding: ToolbarBinding?

    init {
        binding = ToolbarBinding.inflate(LayoutInflater.from(context), this)

        // Clear any title and subtitle, the screen title view is used instead
        super.setTitle(null)
        // These calls go to super because the overrides below ignore every title and subtitle.
        super.setSubtitle(null)

        // Parse custom styled attributes
        val a = context.obtainStyledAttributes(attrs, StyleableAttrs.CustomToolbar, defStyleAttr, 0)

        // Any exception while loading a drawable becomes null, so a missing or unloadable icon
        // hides its button instead of aborting construction.
        fun safeVectorDrawable(context: Context, id: Int): Drawable? {
            return try {
                AppCompatResources.getDrawable(context, id)
            } catch (_: Exception) {
                null
            }
        }

        // Right button
        val rightIcon: Drawable? = safeVectorDrawable(context, a.getResourceId(4, 0))
        binding?.rightButton?.also {
            // The button is shown only when its icon loaded, and its content description falls
            // back to an empty string when the attribute is absent.
            it.setVisible(isVisible = rightIcon != null)

            if (rightIcon != null) {
                it.setImageDrawable(rightIcon)
                it.contentDescription = a.getString(3) ?: ""
            }
        }

        // Extra action button
        val extraIcon: Drawable? = safeVectorDrawable(context, a.getResourceId(2, 0))
        binding?.extraButton?.also {
            it.setVisible(isVisible = extraIcon != null)

            if (extraIcon != null) {
                it.setImageDrawable(extraIcon)
                it.contentDescription = a.getString(1) ?: ""
            }
        }

        // Title
        val title: String? = a.getString(5)
        binding?.screenTitle?.also {
            it.text = title
            // GONE rather than INVISIBLE, so an absent title takes no space and leaves room for
            // the logo, which is shown when the title is null or blank.
            it.visibility = if (title.hasText()) View.VISIBLE else View.GONE
        }

        // Attempt to resolve the underlying activity from the context to hook in the action bar
        val isinHomeMode = a.getBoolean(6, false)

        val activity = context.findAppCompatActivity()
        if (activity != null) {
            // Must run before reading supportActionBar, so that the action bar configured next is
            // the one wrapping this toolbar.
            activity.setSupportActionBar(this)
            activity.supportActionBar?.also { actionbar ->
                if (isinHomeMode) {
                    // Use the themed back icon for the up button
                    actionbar.setHomeAsUpIndicator(ContextDimens.resolveAttribute(context, R.attr.backIcon))
                }

                actionbar.setDisplayHomeAsUpEnabled(isinHomeMode)
            }
        } else {
            // Without an AppCompatActivity the toolbar stays a plain view with no action bar, and
            // this is only recorded, as a non-fatal exception, when crash reporting is enabled.
            if (DebugFlags.isCrashReportingEnabled()) {
                val message = "Context is not AppCompatActivity"
                if (message.isNotEmpty()) {
                    Firebase.crashlytics.log(message)
                }
                Firebase.crashlytics.recordException(RuntimeException(message))
            }
        }

        // Centre the logo when the up button is shown
        (binding?.logo?.layoutParams as? Toolbar.LayoutParams)?.gravity =
            if (isinHomeMode) Gravity.CENTER_HORIZONTAL else Gravity.START

        // Logo
        binding?.logo?.also {
            val logoImageres = a.getResourceId(0, 0)
            val logoImage = safeVectorDrawable(context, logoImageres)

            // A missing or unloadable logo attribute falls back to the drawable referenced by the
            // theme's toolbarLogo attribute.
            if (logoImage == null) {
                it.setImageResource(ContextDimens.resolveAttribute(it.context, R.attr.toolbarLogo))
            } else {
                it.setImageDrawable(logoImage)
            }

            // only show the logo when there is no title
            it.visibility = if (title.isNullOrBlank()) View.VISIBLE else View.GONE
        }

        a.recycle() // Cleanup any old styled attribute state
    }

    fun setRightButtonClickListener(onClick: () -> Unit) {
        binding?.rightButton?.setDefaultDebounceClickListener(onClick)
    }

    fun setRightButtonLongClickListener(listener: View.OnLongClickListener?) {
        binding?.rightButton?.setOnLongClickListener(listener)
    }

    fun setRightButtonContentDescription(description: CharSequence?) {
        binding?.rightButton?.contentDescription = description
    }

    fun getRightButtonContentDescription(): CharSequence? {
        return binding?.rightButton?.contentDescription
    }

    fun setLogoClickListener(onClick: () -> Unit) {
        binding?.logo?.setDefaultDebounceClickListener(onClick)
    }

    fun setExtraButtonClickListener(onClick: () -> Unit) {
        binding?.extraButton?.setDefaultDebounceClickListener(onClick)
    }

    fun setShowRightButton(show: Boolean) {
        binding?.rightButton?.setVisible(isVisible = show)
    }

    /**
     * Uses isShown, which also requires every ancestor to be visible, so this can be false right
     * after setShowRightButton(true) while the toolbar itself is hidden.
     */
    fun getShowRightButton(): Boolean {
        return binding?.rightButton?.isShown ?: false
    }

    /**
     * Keeps Toolbar's own logo description and the custom logo view's accessibility text in step.
     */
    override fun setLogoDescription(description: CharSequence?) {
        super.setLogoDescription(description)
        binding?.logo?.contentDescription = description
    }

    override fun setSubtitle(subtitle: CharSequence?) {
        // not implemented
    }

    override fun setTitle(title: CharSequence?) {
        // not implemented
    }
}
