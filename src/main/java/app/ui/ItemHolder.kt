package app.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

/**
 * A holder whose list item is the layout [layoutResId], inflated once; [view] is that item.
 */
abstract class ItemHolder<V : View>(parent: ViewGroup, @LayoutRes layoutResId: Int) :
    RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layoutResId, parent, false)) {

    /**
     * The cast is unchecked. V must match the root view of layoutResId, or a ClassCastException
     * appears where view is used.
     */
    @Suppress("UNCHECKED_CAST")
    val view: V
        get() = itemView as V
}
