package helpers

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** Adapter position of the first visible row, or [RecyclerView.NO_POSITION] without a linear layout. */
val RecyclerView.firstVisibleItemPosition: Int
    get() = (layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: RecyclerView.NO_POSITION

/** Adapter position of the last visible row, or [RecyclerView.NO_POSITION] without a linear layout. */
val RecyclerView.lastVisibleItemPosition: Int
    get() = (layoutManager as? LinearLayoutManager)?.findLastVisibleItemPosition() ?: RecyclerView.NO_POSITION
