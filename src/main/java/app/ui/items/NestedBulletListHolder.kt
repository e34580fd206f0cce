/*
 * Renders a nested bullet list as a vertical LinearLayout with one BulletItemView per item. On
 * bind it rebuilds the children only when the view model differs from the bound one. It sizes the
 * child count to the item count, then sets the marker, text and indentation on each child by
 * index. Link taps in the text go to the view model's onUrlClick.
 */
package app.ui.items

import android.content.Context
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import app.feed.decor.BaseViewHolder
import app.news.tags.BulletItemView
import app.ui.util.linkifyHtml
import app.ui.util.resizeChildren
import nz.co.obretor.news.R
import ui.view.applyViewAttributes
import ui.view.setHorizontalPadding

class NestedBulletListHolder(parent: ViewGroup) : BaseViewHolder<LinearLayout, NestedBulletListItem>(parent) {

    private val itemPadding = parent.resources.getDimensionPixelSize(R.dimen.padding_8)

    override fun createView(context: Context, parent: ViewGroup): LinearLayout {
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            setHorizontalPadding(context.resources.getDimensionPixelSize(R.dimen.default_content_side_margin))
        }
    }

    override fun bind(vm: NestedBulletListItem) {
        // Skips the rebuild when the new model equals the bound one, so repeated binds keep the
        // existing children.
        if (this.vm != vm) {
            super.bind(vm)
            view?.apply {
                resizeChildren(vm.items.size) {
                    BulletItemView(context).apply {
                        applyViewAttributes(defStyleRes = R.style.Text_Text_Large)
                        layoutParams = LinearLayout.LayoutParams(
                            MATCH_PARENT,
                            WRAP_CONTENT
                        ).apply {
                            // A view with no children yet gets zero top margin and otherwise
                            // itemPadding, so only the first bullet sits flush at the top.
                            topMargin = if (it.childCount == 0) 0 else itemPadding
                        }
                    }
                }

                // Assumes child i is a BulletItemView. A null marker becomes a bullet dot, null
                // text becomes an empty string and a null level becomes zero indentation.
                vm.items.forEachIndexed { i, item ->
                    (getChildAt(i) as BulletItemView).apply {
                        setMarker(item.marker ?: "•")
                        setText((item.text ?: "").linkifyHtml { link -> vm.onUrlClick?.invoke(link) })
                        setIndentation(item.level ?: 0)
                    }
                }
            }
        }
        // Runs on every bind, including when the model is unchanged.
        view?.apply {
            setHorizontalPadding(resources.getDimensionPixelSize(R.dimen.default_content_side_margin))
        }
    }
}
