/*
 * Shows one attribution row from component_attribution: a source label, a reporter line and an
 * optional source icon. Each bind fills the texts, starts an asynchronous icon load and sets or
 * clears the row's click listener. The load callbacks act only if the holder still shows the same
 * item and URL.
 */
package app.ui.items

import android.view.ViewGroup
import android.widget.TextView
import app.ads.ImageLoader
import app.feed.decor.BaseViewHolder
import nz.co.obretor.news.R
import ui.view.dpToPx
import ui.view.resize
import ui.view.setCompoundDrawable
import ui.view.setDefaultDebounceClickListener
import ui.view.setEllipsizedLines

class AttributionViewHolder(
    private val imageProvider: ImageLoader,
    parent: ViewGroup,
) : BaseViewHolder<ViewGroup, AttributionVmi>(parent, R.layout.component_attribution) {

    /**
     * Kept so the image callbacks, which may run after bind returns, can reach the source label.
     */
    private var sourceView: TextView? = null

    override fun bind(vm: AttributionVmi) {
        super.bind(vm)

        view?.apply {
            sourceView = findViewById<TextView>(R.id.attribution_source)?.apply {
                text = vm.source
                contentDescription = vm.sourceDescription
            }
            findViewById<TextView>(R.id.attribution_reporter)?.apply {
                text = vm.reporter
                setEllipsizedLines()
            }
            // Clearing the end drawable stops a recycled row from keeping an earlier item's icon.
            if (vm.iconUrl == null) {
                sourceView?.setCompoundDrawable(end = null)
            } else {
                imageProvider.loadDrawable(vm.iconUrl, height = 14.dpToPx(context), placeholder = 0, fallback = 0,
                    onFailure = { url ->
                        if (this@AttributionViewHolder.vm === vm && url == vm.iconUrl && vm.sourceDescription != null) {
                            sourceView?.text = vm.sourceDescription
                        }
                    }
                ) { url, drawable ->
                    if (this@AttributionViewHolder.vm === vm && url == vm.iconUrl) {
                        sourceView?.setCompoundDrawable(
                            end = drawable.resize(16, 1.5.dpToPx(context))
                        )
                    }
                }
            }
            // A null onClick removes any listener left from an earlier bind.
            vm.onClick?.let {
                setDefaultDebounceClickListener(it)
            } ?: run {
                setOnClickListener(null)
            }
        }
    }

}
