// Stand-in for the Brightcove Player SDK: an event callback; does no network work.
package com.brightcove.player.event

fun interface EventListener {
    fun processEvent(event: Event)
}
