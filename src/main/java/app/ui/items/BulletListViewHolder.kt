/*
 * Renders a list of bullet lines as a vertical LinearLayout with one text row per item. Binding a
 * different vm resizes the layout to the item count, building any new rows with a top-aligned
 * bullet drawable. It then writes each item's text into the row at the same index. Side padding is
 * set when the layout is created and again on every bind.
 */
package app.ui.items

import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import app.feed.decor.BaseViewHolder
import app.ui.util.setNumberOfChildren
import nz.co.obretor.news.R
import ui.gravity.GravityDrawable
import ui.view.setCompoundDrawable
import ui.view.setHorizontalPadding

class BulletListViewHolder(
    parent: ViewGroup
) : BaseViewHolder<LinearLayout, BulletListVmi>(parent) {

    /**
     * Read once from the parent's resources and reused as the gap between rows.
     */
    private val bulletPadding = parent.resources.getDimensionPixelSize(R.dimen.padding_8)

    override fun createView(context: Context, parent: ViewGroup) =
        LinearLayout(context).also {
            it.orientation = LinearLayout.VERTICAL
            it.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            it.setHorizontalPadding(context.resources.getDimensionPixelSize(R.dimen.default_content_side_margin))
        }

    override fun bind(vm: BulletListVmi) {
        // A vm equal to the one already bound leaves the rows untouched and skips the rebuild.
        if (this.vm != vm) {
            super.bind(vm)

            (view as? LinearLayout)?.let { view ->
                view.setNumberOfChildren(vm.items.size) {
                    AppCompatTextView(this@setNumberOfChildren.context).apply {
                        setTextAppearance(R.style.Text_Text_Large)
                        compoundDrawablePadding =
                            this@setNumberOfChildren.resources.getDimensionPixelSize(R.dimen.padding_16)
                        layoutParams = LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        ).apply {
                            // Evaluated when the row is built, so a row created while the layout
                            // has no children gets no top margin and sits flush, while later rows
                            // get the bulletPadding gap.
                            topMargin = if (this@setNumberOfChildren.childCount != 0) {
                                bulletPadding
                            } else 0
                        }
                        // The bullet is pinned to the top, offset by bulletOffset plus the row's
                        // own top padding, so it stays beside the first line of an item that
                        // wraps.
                        setCompoundDrawable(
                            start = GravityDrawable(
                                wrappedDrawable = ContextCompat.getDrawable(
                                    this@setNumberOfChildren.context,
                                    R.drawable.ic_bullet
                                )!!,
                                gravity = Gravity.TOP,
                                gravityMargin = this@setNumberOfChildren.resources
                                    .getDimensionPixelSize(R.dimen.bulletOffset) + paddingTop
                            )
                        )
                    }
                }

                // Relies on each child at these indexes being a text view built by the factory
                // above; LinkMovementMethod lets links inside an item's text respond to taps.
                vm.items.forEachIndexed { index, title ->
                    (view.getChildAt(index) as AppCompatTextView).apply {
                        text = title
                        movementMethod = LinkMovementMethod()
                    }
                }
            }
        }

        (view as? LinearLayout)?.setHorizontalPadding(
            view!!.resources.getDimensionPixelSize(R.dimen.default_content_side_margin)
        )
    }
}
