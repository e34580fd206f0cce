/*
 * Shows a button item as a full-width AppCompatButton built in code. Layout, style and drawable
 * padding are set once at construction; bind only sets the text and the optional arrow. A click
 * opens the bound item's section, and dark mode follows the last bound model.
 */
package app.ui.items

import android.view.ViewGroup
import android.widget.Button
import androidx.annotation.StyleRes
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.RecyclerView
import app.feed.decor.DarkThemeAware
import app.feed.diff.ListUpdater
import holder.SimpleHolder
import nz.co.obretor.news.R
import ui.view.applyStyle
import ui.view.setDefaultDebounceClickListener
import ui.view.setTextDrawable

class ButtonViewHolder(parent: ViewGroup, @StyleRes val styleRes: Int) : SimpleHolder<Button>(AppCompatButton(parent.context)), ListUpdater<ButtonVmi>, DarkThemeAware {

    override val isDark: Boolean
        get() = currentVm?.isDarkTheme == true

    /**
     * Shared by isDark and the click listener. It stays null until the first bind, so isDark is
     * false and clicks do nothing.
     */
    private var currentVm: ButtonVmi? = null

    override fun bind(vm: ButtonVmi) {
        currentVm = vm

        val button = view
        with(button) {
            text = vm.text
            if (vm.withArrow) {
                // Puts an untinted arrow at the end of the text when withArrow is set.
                setTextDrawable(endDrawable = R.drawable.ic_arrow, tinted = false)
            }
        }
    }

    init {
        val button = view
        // Side margins use default_content_side_margin and wrap the button in RecyclerView layout
        // params filling the width.
        val standardMargins = button.resources.getDimensionPixelSize(R.dimen.default_content_side_margin)
        button.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            marginStart = standardMargins
            marginEnd = standardMargins
        }
        button.applyStyle(styleRes = styleRes)
        button.compoundDrawablePadding = button.resources.getDimensionPixelSize(R.dimen.padding_12)
        button.setDefaultDebounceClickListener {
            currentVm?.let { vm ->
                vm.onClickListener?.let { listener ->
                    val sectionId = vm.content.sectionId!!
                    // If a listener is set, the content's section id must not be null, or the !!
                    // throws. The button text is passed as the title, with no item limit.
                    listener.openSection(sectionId, currentVm?.text?.toString(), maxItems = null, additional = null)
                }
            }
        }
    }
}
