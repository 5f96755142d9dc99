/*
 * Adds no members. It inherits BaseMeshView's event logging and empty startScan.
 */
package com.teltavo.mesh.lishuai.mvp.i

interface IControlView : BaseMeshView
