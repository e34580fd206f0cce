/*
 * Listener with no overrides, used by preloaded units until createUnit replaces it.
 */
package app.ads

import com.taboola.android.listeners.TBLClassicListener

internal class TaboolaDefaultListener : TBLClassicListener()
