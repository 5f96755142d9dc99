/*
 * Fan status; data-class equals and hashCode compare onOff only, and copy leaves level at its
 * default 0.
 */
package com.teltavo.mesh.lishuai.entity.status

data class FanBean(var onOff: Boolean) : IStatusParams {
    var level :Int =0
}
