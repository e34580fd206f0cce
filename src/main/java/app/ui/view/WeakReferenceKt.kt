/*
 * Wraps a value in a reference that doesn't keep it alive.
 */
package app.ui.view

import java.lang.ref.WeakReference

fun <T : Any> T.toWeakReference(): WeakReference<T> = WeakReference(this)
