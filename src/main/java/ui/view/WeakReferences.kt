package ui.view

import java.lang.ref.WeakReference

/** A weak reference to this object. */
fun <T> T.asWeakReference(): WeakReference<T> = WeakReference(this)
