package com.teltavo.mesh.lishuai.entity.event

/**
 * 设备当前离线
 */
class DevOfflineEvent
