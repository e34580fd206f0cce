/*
 * Shows a quote item: the quote text goes into quote_text and the citation into quote_cite.
 */
package app.ui.items

import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import app.feed.decor.BaseViewHolder
import app.links.TextLinkSupport
import nz.co.obretor.news.R
import ui.view.applyTextDefaults

class QuoteViewHolder(parent: ViewGroup) : BaseViewHolder<ViewGroup, QuoteVmi>(parent, R.layout.component_quote) {

    override fun onViewCreated(view: ViewGroup) {
        super.onViewCreated(view)
        // The link movement method is set once at creation, so links in the quote text stay
        // tappable across rebinds.
        view.findViewById<AppCompatTextView>(R.id.quote_text)?.apply {
            movementMethod = TextLinkSupport.get()
        }
    }

    override fun bind(vm: QuoteVmi) {
        super.bind(vm)
        (view as? ViewGroup)?.let {
            it.findViewById<AppCompatTextView>(R.id.quote_text)?.apply {
                text = vm.text
            }
            it.findViewById<AppCompatTextView>(R.id.quote_cite)?.apply {
                // Only the citation gets text defaults reapplied, and a null cite shows empty.
                text = vm.cite
                applyTextDefaults()
            }
        }
    }
}
