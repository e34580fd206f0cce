package holders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

/**
 * A view holder whose row is inflated from [layoutResId]; [containerView] is that row.
 */
open class BaseViewHolder<V : View>(parent: ViewGroup, @LayoutRes layoutResId: Int) :
    RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layoutResId, parent, false)) {

    @Suppress("UNCHECKED_CAST")
    val containerView: V
        get() = itemView as V
}
