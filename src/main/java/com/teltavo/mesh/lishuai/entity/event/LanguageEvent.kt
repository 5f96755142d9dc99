package com.teltavo.mesh.lishuai.entity.event

/**
 * 语言改变以后通知类
 */
class LanguageEvent
