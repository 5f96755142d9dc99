package com.teltavo.mesh.lishuai.entity.event

import com.teltavo.mesh.lishuai.entity.mesh.NodeInfo

/**
 * 设备状态改变
 */
class DevStateChangeEvent(var device: NodeInfo)
