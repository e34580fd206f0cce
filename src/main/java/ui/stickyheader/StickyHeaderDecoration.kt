/*
 * Draws a pinned copy of the section header for the topmost visible item over the list, and lets
 * the next header push it off. The header position comes from scanning upward with isHeader, and a
 * shouldHideHeaderForPosition match stops the scan early. The header's holder is created, bound
 * and laid out once, then cached in currentHeader until the adapter reports onChanged or the
 * list's layout changes. onDrawOver records in headerDrawn whether a header was drawn, and the
 * touch listener uses that flag to swallow taps on it.
 */
package ui.stickyheader

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class StickyHeaderDecoration(parent: RecyclerView,
                                  private val fadeHeaders: Boolean,
                                  private val isHeader: (position: Int) -> Boolean,
                                  private val shouldHideHeaderForPosition: (position: Int) -> Boolean) : RecyclerView.ItemDecoration() {

  /**
   * Pairs an adapter position with the holder bound for it; null forces a rebuild on the next
   * draw.
   */
  private var currentHeader: Pair<Int, RecyclerView.ViewHolder?>? = null

  private var headerDrawn = false

  init {
    // Only a full onChanged clears the cache, while range notifications leave it in place. No
    // observer is added if the list had no adapter at construction.
    parent.adapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
      override fun onChanged() {
        currentHeader = null
      }
    })

    // drop the cached header whenever the layout changes
    parent.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
      override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int,
          oldTop: Int, oldRight: Int, oldBottom: Int) {
        currentHeader = null
      }
    })

    parent.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
      override fun onInterceptTouchEvent(recyclerView: RecyclerView,
          motionEvent: MotionEvent): Boolean {
        if (motionEvent.action == MotionEvent.ACTION_DOWN) {
          val y = motionEvent.y
          // The header view is laid out from y 0, so its bottom equals its measured height; with
          // nothing cached, the tappable area is empty.
          val headerBottom = currentHeader?.second?.itemView?.bottom ?: 0
          if (headerDrawn && y <= headerBottom) { // user tapped a header
            // Claiming ACTION_DOWN keeps the rest of the gesture from reaching the items drawn
            // under the header.
            return true
          }
        }
        return false
      }
    })
  }

  //
  // DRAW THE STICKY HEADERS...
  //

  private fun drawHeaderAt(canvas: Canvas, headerView: View, offset: Int) {
    canvas.save()
    canvas.translate(0f, offset.toFloat())
    headerView.draw(canvas)
    canvas.restore()
  }

  // measures and layouts out the given header 'view'
  private fun measureAndLayout(parent: ViewGroup, view: View) {
    // Width is forced to the list width and height is left open, then both go through
    // getChildMeasureSpec with the list padding and the header's own layout params.
    val widthSpec = View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY)
    val heightSpec = View.MeasureSpec.makeMeasureSpec(parent.height, View.MeasureSpec.UNSPECIFIED)

    val childWidth = ViewGroup.getChildMeasureSpec(widthSpec,
        parent.paddingLeft + parent.paddingRight, view.layoutParams.width)
    val childHeight = ViewGroup.getChildMeasureSpec(heightSpec,
        parent.paddingTop + parent.paddingBottom, view.layoutParams.height)

    view.measure(childWidth, childHeight)
    // Laid out at the origin, so where the header appears is set only by the canvas translation in
    // the draw helpers.
    view.layout(0, 0, view.measuredWidth, view.measuredHeight)
  }

  // finds the child whose decorated bounds span the given y
  private fun findChildAtY(view: RecyclerView, y: Int): View? {
    for (i in 0 until view.childCount) {
      val child = view.getChildAt(i)
      val bounds = Rect()
      view.getDecoratedBoundsWithMargins(child, bounds)
      // Top is inclusive and bottom exclusive, so a y on the line between two children matches the
      // lower one.
      if (bounds.bottom > y && bounds.top <= y) {
        return child
      }
    }
    return null
  }

  // finds the previous header, looking upwards from the current position
  private fun findHeaderPosition(position: Int): Int {
    if (position < 0) {
      return -1
    }

    // Each index is tested as a header before it is tested as a hide position. Example: with a
    // header at 0 and items at 1 and 2, position 2 returns 0, but if position 1 hides headers it
    // returns -1.
    for (i in position downTo 0) {
      if (isHeader(i)) {
        return i
      } else if (shouldHideHeaderForPosition(i)) {
        return -1
      }
    }

    return -1
  }

  // finds the cached header view or creates and binds a new one
  private fun getHeaderView(position: Int, parent: RecyclerView): View? {
    val adapter = parent.adapter ?: return null
    val headerPosition = findHeaderPosition(position)

    if (headerPosition == -1) {
      return null
    }

    val itemType = adapter.getItemViewType(headerPosition)
    // The cached holder is reused only when both its position and its view type match.
    if (currentHeader?.first == headerPosition && itemType == currentHeader?.second?.itemViewType) {
      return currentHeader?.second?.itemView
    } else {
      val vh = adapter.createViewHolder(parent, itemType)
      if (vh != null) {
        (adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).onBindViewHolder(vh, headerPosition)
        val headerView = vh.itemView
        measureAndLayout(parent, headerView)
        currentHeader = headerPosition to vh
      }

      return vh?.itemView
    }
  }

  private fun drawPushedHeader(canvas: Canvas, view: View, nextHeader: View, offset: Int) {
    canvas.save()
    if (!fadeHeaders) {
      // Without fading, the header is clipped to its pinned slot, so the part pushed above the
      // padding top disappears.
      canvas.clipRect(0, offset, canvas.width, offset + view.height)
    } else {
      // Alpha grows with how far the next item's top is below the offset, scaled by that item's
      // height. Example: height 100, offset 0 and top 40 give 40 / 100 * 255 = 102.
      canvas.saveLayerAlpha(RectF(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat()),
          ((nextHeader.top - offset).toFloat() / nextHeader.height.toFloat() * 255).toInt())
    }
    // Sets the header's bottom on the next item's top.
    canvas.translate(0f, (nextHeader.top - view.height).toFloat())
    view.draw(canvas)
    // saveLayerAlpha adds a second save level, so fading needs one extra restore to stay balanced.
    if (fadeHeaders) {
      canvas.restore()
    }
    canvas.restore()
  }

  override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
    super.onDrawOver(canvas, parent, state)
    // Reset first, so every early return below leaves taps passing through.
    headerDrawn = false

    // The first attached child stands for the topmost visible item.
    val topChild = parent.getChildAt(0) ?: return

    val topChildPosition = parent.getChildAdapterPosition(topChild)
    if (topChildPosition == RecyclerView.NO_POSITION) {
      return
    }

    val headerView = getHeaderView(topChildPosition, parent) ?: return

    // The child under the pinned header's bottom edge decides whether the header is pushed.
    val nextChild = findChildAtY(parent, headerView.bottom + parent.paddingTop) ?: return
    val nextChildPosition: Int = parent.getChildAdapterPosition(nextChild)

    if (nextChildPosition < 0) {
      return
    }

    // The real header row still covers that edge, so no pinned copy is drawn.
    if (nextChildPosition == findHeaderPosition(topChildPosition)) {
      return
    }

    // A following header or hide position pushes the header only once its top has moved above the
    // pinned header's bottom.
    if ((isHeader(nextChildPosition) || shouldHideHeaderForPosition(nextChildPosition)) && nextChild.top < headerView.bottom + parent.paddingTop) {
      // the next header is pushing the current one up
      drawPushedHeader(canvas, headerView, nextChild, parent.paddingTop)
    } else {
      drawHeaderAt(canvas, headerView, parent.paddingTop)
    }
    headerDrawn = true

  }
}
