/*
 * Binds a section divider: on each bind it sets the title of the divider model on the divider's
 * text view and applies the default text styling, skipping both if the view is missing.
 */
package app.ui.items

import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import app.feed.decor.BaseViewHolder
import nz.co.obretor.news.R
import ui.view.applyTextDefaults

class DelineatorViewHolder(
    parent: ViewGroup
) : BaseViewHolder<ViewGroup, DelineatorItemModel>(parent, R.layout.component_delineator) {

    override fun bind(vm: DelineatorItemModel) {
        super<BaseViewHolder>.bind(vm)

        view?.findViewById<AppCompatTextView?>(R.id.delineator_text)?.let { label ->
            label.text = vm.title
            label.applyTextDefaults()
        }
    }
}
