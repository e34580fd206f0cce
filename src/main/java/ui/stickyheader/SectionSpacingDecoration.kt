/*
 * Adds vertical gaps between dark and light runs of a sectioned list and fills light items with
 * the brandWhite colour. getItemOffsets gives a dark item a bottom gap unless the next adapter
 * item is a dark ThemedVmi. It gives a non-dark item a top gap when the previous adapter item is a
 * dark ThemedVmi. onDraw fills the decorated bounds of each non-dark DarkThemeAware holder,
 * including its gap. Example: a dark, dark, light sequence yields a gap under the second item and
 * above the third.
 */
package ui.stickyheader

import adapters.SectionAdapter
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import decorations.DecorationDelegates
import nz.co.obretor.news.R
import app.feed.decor.DarkThemeAware
import app.ui.items.ThemedVmi

class SectionSpacingDecoration(context: Context) : DecorationDelegates.OffsetsDelegate,
    DecorationDelegates.DrawDelegate {
  private val paint = Paint().apply {
    color = ContextCompat.getColor(context, R.color.brandWhite)
    style = Paint.Style.FILL
  }
  private val spacing = context.resources.getDimensionPixelSize(R.dimen.padding_24)
  /**
   * Reused across onDraw calls, so drawing allocates no rectangle per item.
   */
  private val bounds = Rect()

  override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State,
      current: RecyclerView.ViewHolder, position: Int, previous: RecyclerView.ViewHolder?,
      previousPosition: Int?, next: RecyclerView.ViewHolder?, nextPosition: Int?, isLast: Boolean) {
    // Holders that aren't DarkThemeAware count as light here, so they can get a top gap, yet
    // onDraw never paints behind them.
    val isDarkTheme = (current as? DarkThemeAware)?.isDark == true

    if (isDarkTheme && !isFollowedBySection(parent, current.adapterPosition)) {
      outRect.bottom = spacing
    } else if (!isDarkTheme && isPrecededBySection(parent, current.adapterPosition)) {
      outRect.top = spacing
    }
  }

  override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State, index: Int,
      current: RecyclerView.ViewHolder, position: Int, previous: RecyclerView.ViewHolder?,
      previousPosition: Int?, next: RecyclerView.ViewHolder?, nextPosition: Int?, isLast: Boolean) {
    if (current is DarkThemeAware) {
      if (!current.isDark) {
        parent.getDecoratedBoundsWithMargins(current.itemView, bounds)
        canvas.drawRect(bounds, paint)
      }
    }
  }

  /**
   * Both neighbour checks read the adapter's item list at the holder's adapter position, not at
   * the position argument. They return false for any adapter that is not a SectionAdapter.
   */
  private fun isFollowedBySection(parent: RecyclerView, position: Int): Boolean {
    val adapter = parent.adapter
    if (adapter is SectionAdapter && position < adapter.itemCount - 1) {
      val nextItem = adapter.getItems()[position + 1]
      if (nextItem is ThemedVmi && nextItem.isDarkTheme) {
        return true
      }
    }

    return false
  }

  private fun isPrecededBySection(parent: RecyclerView, position: Int): Boolean {
    val adapter = parent.adapter
    if (adapter is SectionAdapter && position > 0) {
      val previousItem = adapter.getItems()[position - 1]
      if (previousItem is ThemedVmi && previousItem.isDarkTheme) {
        return true
      }
    }

    return false
  }
}
