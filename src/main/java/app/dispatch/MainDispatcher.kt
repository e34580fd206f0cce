/*
 * Declares an abstract coroutine dispatcher for the main thread that also supports delayed
 * scheduling.
 */
package app.dispatch

import kotlinx.coroutines.Delay
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.MainCoroutineDispatcher

@OptIn(InternalCoroutinesApi::class)
abstract class MainDispatcher: MainCoroutineDispatcher(), Delay
