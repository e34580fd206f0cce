// Stand-in for the Brightcove Player SDK: dispatches events to listeners on the caller's thread; does no network work.
package com.brightcove.player.event

class EventEmitter {
    private class Registration(val token: Int, val type: String, val listener: EventListener, val once: Boolean)

    private val registrations = mutableListOf<Registration>()
    private val pendingResponses = HashMap<Event, EventListener>()
    private var nextToken = 1

    /**
     * Every emitted event, oldest first, for tests to read.
     */
    val emittedEvents: MutableList<Event> = java.util.Collections.synchronizedList(mutableListOf())

    fun on(type: String, listener: EventListener): Int = register(type, listener, false)

    fun once(type: String, listener: EventListener): Int = register(type, listener, true)

    private fun register(type: String, listener: EventListener, once: Boolean): Int = synchronized(this) {
        val token = nextToken++
        registrations.add(Registration(token, type, listener, once))
        token
    }

    /**
     * Drops every listener.
     */
    fun off() {
        synchronized(this) { registrations.clear() }
    }

    fun off(type: String, token: Int) {
        synchronized(this) { registrations.removeAll { it.type == type && it.token == token } }
    }

    fun emit(type: String) {
        emit(type, HashMap())
    }

    fun emit(type: String, properties: Map<String, Any>) {
        dispatch(Event(type, HashMap(properties)))
    }

    /**
     * Emits an event that a listener answers through [respond].
     */
    fun request(type: String, properties: Map<String, Any>, responseListener: EventListener) {
        val event = Event(type, HashMap(properties))
        synchronized(this) { pendingResponses[event] = responseListener }
        dispatch(event)
    }

    /**
     * Hands a requested event back to whoever asked for it; an unrequested event is ignored.
     */
    fun respond(event: Event) {
        val responseListener = synchronized(this) { pendingResponses.remove(event) } ?: return
        responseListener.processEvent(event)
    }

    private fun dispatch(event: Event) {
        emittedEvents.add(event)
        val targets = synchronized(this) {
            val matching = registrations.filter { it.type == event.type || it.type == EventType.ANY }
            registrations.removeAll { it.once && it in matching }
            matching
        }
        for (registration in targets) {
            registration.listener.processEvent(event)
        }
    }
}
