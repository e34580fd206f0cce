/*
 * Gives each RecyclerView row a FrameLayout container holding one child view, inflated under the
 * dark or light app theme. bind stores the item and recreates the child only when the item's dark
 * flag or the screen orientation differs from the previous bind. Subclasses supply the child
 * through a layout id or by overriding createView, and can hook onViewCreated and
 * onOrientationChanged.
 */
package app.feed.decor

import app.feed.diff.ListUpdater
import android.content.Context
import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import app.ui.items.ThemedVmi
import android.view.ContextThemeWrapper
import nz.co.obretor.news.R

/**
 * Base view holder that wraps the content view with a theme specified by {@link DarkThemeAware#isDark()}.
 */
abstract class BaseViewHolder<V : View, VM>(parent: ViewGroup, @LayoutRes private val layoutResId: Int? = null, wrapContent: Boolean = false) : RecyclerView.ViewHolder(buildContainer(parent, wrapContent)), DarkThemeAware, ListUpdater<VM> where VM : ThemedVmi {
    var vm: VM? = null

    /**
     * Both are null until the first bind, so the first bind always builds a view.
     */
    private var lastDark: Boolean? = null
    private var lastLandscape: Boolean? = null

    var view: V? = null
        private set

    override val isDark: Boolean
        get() = vm?.isDark ?: false

    open fun createView(context: Context, parent: ViewGroup): V {
        val inflater = LayoutInflater.from(context)
        // The view is inflated with attachToRoot false so that bind can add it to the container
        // itself; with no layout id, a subclass must override this method.
        @Suppress("UNCHECKED_CAST") val v = layoutResId?.let {
            inflater.inflate(it, parent, false) as V
        } ?: throw IllegalStateException("Must either provide a layoutResId or override inflateView()")

        return v
    }

    open fun onViewCreated(view: V) { }

    open fun onOrientationChanged() { }

    @CallSuper
    override fun bind(vm: VM) {
        this.vm = vm
        val newDark: Boolean = isDark
        val newLandscape: Boolean = itemView.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

        if (lastDark != newDark || lastLandscape != newLandscape) {
            lastDark = newDark

            // On the first bind lastLandscape is null, so onOrientationChanged fires only on a
            // later rotation, not for the initial layout.
            lastLandscape?.let { oldLandscape ->
                if (oldLandscape != newLandscape) {
                    onOrientationChanged()
                }
            }

            lastLandscape = newLandscape

            val container = itemView as ViewGroup
            container.removeAllViews()
            // Wrapping the context applies the dark or light theme attributes to the inflated
            // view.
            val v = createView(ContextThemeWrapper(container.context, if (newDark) R.style.AppTheme_Dark else R.style.AppTheme), container)
            // createView must return a detached view, or addView would fail.
            if (v.parent != null) {
                throw IllegalArgumentException("Failed requirement.")
            }

            container.addView(v)
            onViewCreated(v)
            view = v
        }
    }

    companion object {
        private fun buildContainer(parent: ViewGroup, wrapContent: Boolean): ViewGroup {
            return FrameLayout(parent.context).apply {
                // Width fills the list unless wrapContent is set; height always wraps the child.
                layoutParams = RecyclerView.LayoutParams(if (wrapContent) WRAP_CONTENT else MATCH_PARENT, WRAP_CONTENT)
            }
        }
    }
}
