/*
 * Lets a ViewGroup's children be iterated directly through a new ChildrenIterable.
 */
package ui.view

import android.view.View
import android.view.ViewGroup

val ViewGroup.children: Iterable<View>
    inline get() = ChildrenIterable(this)
