/*
 * Binds a section-title row. The base bind rebuilds the themed view when needed, then the title
 * text view gets heading semantics, its text, a content description and a debounced click action
 * that opens the item's section through its link.
 */
package app.feed.decor

import android.os.Build
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatTextView
import app.ui.items.ItemWithAdditional
import ui.view.setDefaultDebounceClickListener
import nz.co.obretor.news.R

abstract class BaseTitleViewHolder<Vmi : ItemWithAdditional>(parent: ViewGroup, @LayoutRes layoutResId: Int) : BaseViewHolder<ViewGroup, Vmi>(parent, layoutResId) {
    abstract val textView: AppCompatTextView

    /**
     * Runs on click and does nothing unless the item has both a headline and a link; the headline
     * is passed as the section id, with no item limit.
     */
    class ClickAction(val vm: ItemWithAdditional) : () -> Unit {
        override fun invoke() {
            val headline = vm.headline
            if (headline != null) {
                val clickListener = vm.link
                if (clickListener != null) {
                    clickListener.openSection(
                        sectionId = headline,
                        sectionTitle = vm.titleText.toString(),
                        maxItems = null,
                        additional = vm.additional
                    )
                }
            }
        }
    }

    override fun bind(vm: Vmi) {
        // super.bind stores vm and, after a theme or orientation change, rebuilds the container's
        // child before the title is styled.
        super.bind(vm)
        this.vm = vm
        textView.apply {
            // The accessibility heading flag exists only from API 28.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                isAccessibilityHeading = true
            }

            compoundDrawablePadding = resources.getDimensionPixelSize(R.dimen.padding_12)

            setDefaultDebounceClickListener(ClickAction(vm = vm))

            text = vm.titleText

            // Only featured titles are clickable and focusable, though every title gets the click
            // action.
            val featured = vm.isFeatured
            isClickable = featured
            isFocusable = featured

            contentDescription = context.getString(R.string.acc_sectionHeading, vm.titleText)
        }
    }
}
