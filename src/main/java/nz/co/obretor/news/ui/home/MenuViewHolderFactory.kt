/*
 * Maps the three menu view type ids to new view holders; the primary button type is styled with
 * SecondaryMenuItem.
 */
package nz.co.obretor.news.ui.home

import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.items.ButtonViewHolder
import nz.co.obretor.news.R

class MenuViewHolderFactory : Function2<ViewGroup, Int, RecyclerView.ViewHolder?> {
    override fun invoke(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder? {
        // Any other view type yields null rather than throwing, leaving the decision to the
        // caller.
        return when (viewType) {
            R.id.viewType_menuItem -> HomeFragment.MenuItemViewHolder(parent)
            R.id.viewType_menuItemSecondary -> HomeFragment.SecondaryMenuItemViewHolder(parent)
            R.id.viewType_button_primary -> ButtonViewHolder(
                parent, R.style.SecondaryMenuItem
            )
            else -> null
        }
    }
}
