/*
 * Shows a diffable item's text in a styled text view whose side margin depends on whether the item
 * is nested text.
 */
package app.ui.items

import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.annotation.StyleRes
import androidx.appcompat.widget.AppCompatTextView
import app.feed.decor.BaseViewHolder
import app.feed.decor.DarkThemeAware
import app.feed.diff.ListUpdater
import app.links.TextLinkSupport
import nz.co.obretor.news.R
import ui.view.applyStyle
import ui.view.setDefaultMargin

open class TextHolder<VM : DiffableVmi>(
    parent: ViewGroup,
    @StyleRes private val styleRes: Int
) : BaseViewHolder<AppCompatTextView, VM>(parent, R.layout.component_text),
    ListUpdater<VM>, DarkThemeAware {

    /**
     * Resolved once on first access; if the view is null then, the cached value stays null and
     * nested text gets no margin.
     */
    private val padding: Int? by lazy {
        view?.resources?.getDimensionPixelSize(R.dimen.padding_16)
    }

    /**
     * Subclasses must call this, since it sets the style and the link movement method once per
     * view.
     */
    @CallSuper override fun onViewCreated(view: AppCompatTextView) {
        view.applyStyle(styleRes = styleRes)
        view.movementMethod = TextLinkSupport.get()
    }

    override fun bind(vm: VM) {
        super.bind(vm)
        view?.apply {
            // The style is applied again on each bind, so a recycled view returns to this holder's
            // style.
            applyStyle(styleRes = styleRes)

            // Nested text uses the smaller padding as its side margin
            if ((vm as? TextVmi)?.isNested == true) {
                padding?.let { setDefaultMargin(it) }
            } else {
                // Any item that is not a nested TextVmi, including other DiffableVmi types, gets
                // the default content side margin.
                setDefaultMargin(view!!.resources.getDimensionPixelSize(R.dimen.default_content_side_margin))
            }
        }
        view?.text = vm.text
    }

    companion object {
        /**
         * Fixes the item type to TextVmi.
         */
        fun create(parent: ViewGroup, @StyleRes styleRes: Int): TextHolder<TextVmi> {
            return TextHolder(parent, styleRes)
        }
    }
}
