/*
 * Plain class holding one mutable Boolean, isScan, and compared by identity.
 */
package com.teltavo.mesh.lishuai.entity.event

class ScanEvent(var isScan: Boolean)
