/*
 * Shows an inline error with a heading, a message and up to two buttons. Button listeners are set
 * once when the view is created and call whatever callbacks the currently bound vm holds. Texts
 * and button labels are refreshed on every bind.
 */
package app.ui.items

import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import app.feed.decor.BaseViewHolder
import nz.co.obretor.news.R
import ui.view.applyTextDefaults
import ui.view.setButtonTextRes
import ui.view.setDefaultDebounceClickListener

class InlineErrorViewHolder(
    parent: ViewGroup
) : BaseViewHolder<ViewGroup, InlineErrorVmi>(parent, R.layout.component_inline_error) {

    /**
     * Click listeners are attached once and read vm at tap time, so rebinding never
     * replaces them.
     */
    override fun onViewCreated(view: ViewGroup) {
        super.onViewCreated(view)

        // A missing button is skipped through the safe call, and so is a tap that arrives while no
        // vm is bound.
        view.findViewById<AppCompatButton>(R.id.inlineError_primary)?.setDefaultDebounceClickListener {
            vm?.primaryClick?.invoke()
        }

        view.findViewById<AppCompatButton>(R.id.inlineError_secondary)?.setDefaultDebounceClickListener {
            vm?.secondaryClick?.invoke()
        }
    }

    override fun bind(vm: InlineErrorVmi) {
        super.bind(vm)

        (view as? ViewGroup)?.let { view ->
            view.findViewById<TextView>(R.id.inlineError_heading)?.let {
                // A null title or message is shown as empty text, which also clears text left by a
                // previous vm.
                it.text = vm.title ?: ""
                it.applyTextDefaults()
            }

            view.findViewById<TextView>(R.id.inlineError_message)?.let {
                it.text = vm.message ?: ""
                it.applyTextDefaults()
            }

            // Labels come from the vm's resource ids and are reapplied on each bind.
            view.findViewById<AppCompatButton>(R.id.inlineError_primary)?.setButtonTextRes(
                resId = vm.primaryResId,
                closeIfEmpty = true
            )

            view.findViewById<AppCompatButton>(R.id.inlineError_secondary)?.setButtonTextRes(
                resId = vm.secondaryResId,
                closeIfEmpty = true
            )
        }
    }
}
