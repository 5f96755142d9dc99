package com.teltavo.mesh.lishuai.util

import com.squareup.otto.Bus

/**
 * The app's one event bus. Otto's default bus takes posts and registrations on the main thread
 * only.
 */
object BusProvider {
    private val bus = Bus()

    fun getBus(): Bus = bus
}
