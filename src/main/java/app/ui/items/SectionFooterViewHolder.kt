/*
 * Binds a section footer button that opens the view model's linked section when tapped.
 */
package app.ui.items

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import com.google.android.gms.common.util.DeviceProperties
import ui.view.isNotNullOrEmpty
import ui.view.setDefaultDebounceClickListener
import app.feed.decor.BaseViewHolder
import nz.co.obretor.news.R

class SectionFooterViewHolder(parent: ViewGroup)
    : BaseViewHolder<ViewGroup, SectionFooterVmi>(parent, R.layout.component_section_footer)
{
    override fun bind(vm: SectionFooterVmi) {
        super.bind(vm)

        view?.apply {
            val isTablet = DeviceProperties.isTablet(resources)

            this.findViewById<AppCompatButton>(R.id.footer_action)?.also {
                // Visible only off tablets and when the content has a non-empty sectionId; GONE
                // removes it from the layout.
                it.visibility = if (vm.content.sectionId.isNotNullOrEmpty() && !isTablet) View.VISIBLE else View.GONE
                it.text = vm.titleText

                it.setDefaultDebounceClickListener {
                    // A tap does nothing unless both headline and link are non-null, and headline
                    // is passed as the first argument.
                    vm.headline?.apply {
                        vm.link?.openSection(this, vm.titleText.toString(), null, vm.additional)
                    }
                }
            }
        }
    }
}
