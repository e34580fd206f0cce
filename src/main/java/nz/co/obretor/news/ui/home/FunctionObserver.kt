/*
 * Wraps a Kotlin function as a LiveData Observer whose equality and hash follow the wrapped
 * function, so two wrappers of one function count as the same observer.
 */
package nz.co.obretor.news.ui.home

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class FunctionObserver<in T>(private val function: Function1<T, Unit>) :
    Observer<T>, FunctionAdapter {

    override val functionDelegate: Function<*> = function

    override fun equals(other: Any?): Boolean {
        return other is Observer<*> && other is FunctionAdapter
                && (functionDelegate == other.functionDelegate)
    }

    override fun hashCode(): Int = functionDelegate.hashCode()

    override fun onChanged(t: T) {
        function.invoke(t)
    }
}
