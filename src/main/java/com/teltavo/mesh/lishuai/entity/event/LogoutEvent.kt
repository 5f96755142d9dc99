package com.teltavo.mesh.lishuai.entity.event

/**
 * 退出登陆
 */
class LogoutEvent
