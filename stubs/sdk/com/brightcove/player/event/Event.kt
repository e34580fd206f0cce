// Stand-in for the Brightcove Player SDK: an event and its properties; does no network work.
package com.brightcove.player.event

class Event(
    val type: String,
    val properties: MutableMap<String, Any> = HashMap(),
)
