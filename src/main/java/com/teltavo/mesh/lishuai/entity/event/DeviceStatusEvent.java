/*
 * Event carrying a node, its status byte, and whether the node's online state changed.
 */
package com.teltavo.mesh.lishuai.entity.event;

import com.teltavo.mesh.lishuai.entity.mesh.NodeInfo;

public class DeviceStatusEvent {
	/**
	 * 设备信息
	 */
	private NodeInfo deviceBean;
	/**
	 * 设备状态
	 */
	private Byte mode;
	/**
	 * 是否在线变化
	 */
	private boolean onLineChange = true;

	/**
	 * The field's default of true is always replaced by the onLineChange argument, and mode is a
	 * boxed Byte that may be null.
	 */
	public DeviceStatusEvent(NodeInfo deviceBean, Byte mode,boolean onLineChange) {
		this.deviceBean = deviceBean;
		this.mode = mode;
		this.onLineChange = onLineChange;
	}

	public NodeInfo getDeviceBean() {
		return deviceBean;
	}

	public Byte getMode() {
		return mode;
	}

	public boolean isOnLineChange() {
		return onLineChange;
	}
}
