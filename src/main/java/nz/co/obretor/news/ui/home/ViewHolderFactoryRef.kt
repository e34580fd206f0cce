/*
 * Bridges a ViewHolderFactory to a plain (parent, viewType) function, returning whatever holder,
 * possibly null, it creates.
 */
package nz.co.obretor.news.ui.home

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.feed.decor.ViewHolderFactory

class ViewHolderFactoryRef(private val receiver: ViewHolderFactory) :
    Function2<ViewGroup, Int, RecyclerView.ViewHolder?> {
    override fun invoke(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder? {
        return receiver.createViewHolder(parent, viewType)
    }
}
