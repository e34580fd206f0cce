/*
 * Adapts list submission into a plain function, so section lists go straight into the item
 * adapter.
 */
package nz.co.obretor.news.ui.home

import adapters.ItemAdapter
import presentation.SectionPresentationModel

class AdapterListSubmitter(private val adapter: ItemAdapter) : (List<SectionPresentationModel>) -> Unit {
    override fun invoke(items: List<SectionPresentationModel>) {
        adapter.submitList(items)
    }
}
