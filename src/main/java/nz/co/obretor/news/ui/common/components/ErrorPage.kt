package nz.co.obretor.news.ui.common.components

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.core.widget.NestedScrollView
import app.ui.bindings.ErrorPageBinding
import app.ads.StyleableAttrs
import ui.view.ContextDimens
import ui.view.setDefaultDebounceClickListener
import ui.view.showHideIfEmpty
import nz.co.obretor.news.R
import nz.co.obretor.news.data.model.LceState

/**
 * Error display view with an icon, a title, a message and primary and secondary action buttons.
 *
 * The texts can be set through styled attributes or from an [LceState.Error] state.
 */
class ErrorPage @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : NestedScrollView(context, attrs, defStyleAttr) {

    /** Title text. */
    var title: CharSequence?
        get() = binding?.errorHeading?.text
        set(value) {
            // A null value becomes empty text, and setVisibilityByText then hides the empty view.
            binding?.errorHeading?.apply {
                text = value ?: ""

                showHideIfEmpty()
            }
        }

    /** Message text. */
    var message: CharSequence?
        get() = binding?.errorMessage?.text
        set(value) {
            binding?.errorMessage?.apply {
                text = value ?: ""

                showHideIfEmpty()
            }
        }

    /** Primary action button text. */
    var primaryAction: CharSequence?
        get() = binding?.primaryButton?.text
        set(value) {
            binding?.primaryButton?.apply {
                text = value ?: ""

                showHideIfEmpty()
            }
        }

    /** Secondary action button text. */
    var secondaryAction: CharSequence?
        get() = binding?.secondaryButton?.text
        set(value) {
            binding?.secondaryButton?.apply {
                text = value ?: ""

                showHideIfEmpty()
            }
        }

    /** Optional extra data of the error state. */
    var extra: Bundle? = null

    /**
     * Keys for the Bundle returned by onSaveInstanceState; they must match between save and
     * restore.
     */
    companion object {
        /** Key for `ViewState` for `super.onSaveInstanceState` base state. */
        private const val keyViewState = "viewState"

        /** Key for `ViewState` for custom extra data. */
        private const val keyExtra = "extra"
    }

    private var binding: ErrorPageBinding?

    init {
        // Inflation must precede the attribute reads because the property setters write into the
        // binding.
        binding = ErrorPageBinding.inflate(LayoutInflater.from(context), this)

        // Parse custom styled attributes
        context.obtainStyledAttributes(attrs, StyleableAttrs.ErrorPage, defStyleAttr, 0).apply {
            // Attribute indices are not in property order: index 1 is the title and index 0 the
            // message.
            title = getText(1)
            message = getText(0)
            primaryAction = getText(2)
            secondaryAction = getText(3)

            recycle() // Cleanup any old styled attribute state
        }
    }

    /** Sets content according to the generic [LceState.Error] state. */
    fun setErrorState(state: LceState.Error) {
        title = state.heading
        message = state.message
        // A resource id of 0 means no button, and the null text hides it.
        primaryAction = if (state.primaryResId != 0) resources.getString(state.primaryResId) else null
        secondaryAction = if (state.secondaryResId != 0) resources.getString(state.secondaryResId) else null
        extra = state.extra

        // A 404 error shows the missing article icon; every other error shows the generic error
        // icon.
        binding?.errorIcon?.setImageResource(ContextDimens.resolveAttribute(context, if (state.is404) R.attr.missingArticleIcon else R.attr.errorIcon))
    }

    /** Sets listeners for the primary click action. */
    fun setPrimaryClickListener(onClick: (Bundle?) -> Unit) {
        // extra is read at click time, so a later setErrorState changes what the listener
        // receives.
        binding?.primaryButton?.setDefaultDebounceClickListener { onClick(extra) }
    }

    /** Sets listeners for the secondary click action. */
    fun setSecondaryClickListener(onClick: (Bundle?) -> Unit) {
        binding?.secondaryButton?.setDefaultDebounceClickListener { onClick(extra) }
    }

    /**
     * Wraps the base state together with extra so the error payload survives recreation.
     */
    override fun onSaveInstanceState(): Parcelable = Bundle().apply {
        putParcelable(keyViewState, super.onSaveInstanceState())
        putBundle(keyExtra, extra)
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        // Assumes the state is the Bundle from onSaveInstanceState; any other Parcelable throws
        // here.
        state as Bundle

        super.onRestoreInstanceState(state.getParcelable(keyViewState))

        extra = state.getBundle(keyExtra)
    }
}
