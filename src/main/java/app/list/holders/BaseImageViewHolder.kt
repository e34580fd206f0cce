package app.list.holders

import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView

/**
 * A holder whose list item is the image view itself.
 */
open class BaseImageViewHolder<V : ImageView>(val imageView: V) : RecyclerView.ViewHolder(imageView)
