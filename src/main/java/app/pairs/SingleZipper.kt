/*
 * Combines two Single sources into one that emits both results as a Pair.
 */
package app.pairs

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.BiFunction

object SingleZipper {

    fun <T, U> zip(s1: SingleSource<T>, s2: SingleSource<U>): Single<Pair<T, U>> =
        Single.zip(s1, s2, BiFunction { t, u -> Pair(t, u) })
}
