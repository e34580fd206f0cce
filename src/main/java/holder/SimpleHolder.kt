package holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A holder around a view built in code; the view is the list item itself.
 */
open class SimpleHolder<V : View>(val view: V) : RecyclerView.ViewHolder(view)
