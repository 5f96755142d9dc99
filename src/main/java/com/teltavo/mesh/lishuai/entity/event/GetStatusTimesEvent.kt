/*
 * Holds one mutable Int, times, as a standalone message object.
 */
package com.teltavo.mesh.lishuai.entity.event

class GetStatusTimesEvent(var times: Int)
