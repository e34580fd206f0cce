package util

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

/** Story pager set-up: the neighbouring pages are kept ready and the edge glow is turned off. */
fun ViewPager2.setupPager() {
    // One page on each side stays created. Child 0 is the pager's inner RecyclerView.
    offscreenPageLimit = 1
    (getChildAt(0) as? RecyclerView)?.overScrollMode = View.OVER_SCROLL_NEVER
}
