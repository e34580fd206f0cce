package app.ui.view

import java.lang.ref.WeakReference

fun <T> T.toWeakReference(): WeakReference<T> = WeakReference(this)
