/*
 * Switches between loading, error and content presentations for a content view that lives outside
 * this view. The constructor inflates a Lottie animation, a secondary loading indicator and an
 * ErrorPage, reads the animation and content view id from styled attributes, and applies the
 * initial load state. setState is the one place that drives the visibility of all of these, while
 * the content view is looked up by id on access and cached once found.
 */
package nz.co.obretor.news.ui.common.components

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.RawRes
import app.ui.bindings.LceBinding
import com.airbnb.lottie.LottieCompositionFactory
import app.ads.StyleableAttrs
import ui.view.setVisible
import nz.co.obretor.news.data.model.LceState

/**
 * Root-level container view for implementing basic access to layout states for a secondary
 * [View] or hierarchy, which supports loading, error and content states.
 *
 * Reads an initial load animation and the id of the content view from styled attributes.
 */
class LceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val contentViewId: Int

    private var binding: LceBinding?

    /** Optional animation resource to show for its initial load [LceState.InitialLoad] state. */
    @RawRes
    @set:JvmName("setAnimation")
    var animationRes: Int = 0
        set(value) {
            // Setting the same value again does nothing, and 0 clears the animation without
            // loading a new one.
            if (field != value) {
                field = value

                binding?.lottieAnimation?.also { lottie ->
                    lottie.clearAnimation()

                    if (value != 0) {
                        // Loads the composition synchronously on the calling thread, and the !!
                        // throws if the raw resource could not be parsed.
                        lottie.setComposition(LottieCompositionFactory.fromRawResSync(lottie.context, value).value!!)

                        lottie.playAnimation()
                    }
                }
            }
        }

    var contentView: View? = null
        get() {
            // While the view is unresolved the search repeats on each access; during construction
            // there is no parent and rootView is this view, so a sibling content view can only be
            // found later.
            if (field == null && contentViewId != 0) {
                val reference = parent as? ViewGroup

                field = reference?.findViewById<View>(contentViewId) ?: rootView.findViewById<View>(contentViewId)
            }

            return field
        }

    init {
        binding = LceBinding.inflate(LayoutInflater.from(context), this)

        // Parse custom styled attributes
        val attributes = context.obtainStyledAttributes(attrs, StyleableAttrs.LceView, defStyleAttr, 0)
        // Runs after inflation so the setter can reach the Lottie view and start playback; before
        // it, the setter would store the value without loading anything.
        animationRes = attributes.getResourceId(1, 0)
        val resourceId = attributes.getResourceId(0, 0)
        attributes.recycle()
        contentViewId = resourceId

        setState(LceState.InitialLoad)
    }

    fun setErrorPrimaryClickListener(onClick: (Bundle?) -> Unit) {
        binding?.errorPage?.setPrimaryClickListener(onClick)
    }

    fun setErrorSecondaryClickListener(onClick: (Bundle?) -> Unit) {
        binding?.errorPage?.setSecondaryClickListener(onClick)
    }

    fun setState(value: LceState) {
        contentView?.also {
            if (it is androidx.swiperefreshlayout.widget.SwipeRefreshLayout) {
                // Any state other than Refreshing stops the swipe spinner.
                it.isRefreshing = value == LceState.Refreshing
            }

            it.setVisible(isVisible = value.hasContent, isVisibleOnInitialLoad = value == LceState.Content)
        }

        binding?.lottieAnimation?.setVisible(isVisible = value == LceState.InitialLoad, isVisibleOnInitialLoad = value == LceState.Content)

        binding?.loadingOther?.setVisible(isVisible = (value == LceState.LoadingOther), isVisibleOnInitialLoad = true)

        binding?.errorPage?.also {
            if (value is LceState.Error) {
                it.setErrorState(value)

                it.setVisible(isVisible = true, isVisibleOnInitialLoad = true)
            } else {
                it.setVisible(isVisible = false, isVisibleOnInitialLoad = true)
            }
        }
    }
}
