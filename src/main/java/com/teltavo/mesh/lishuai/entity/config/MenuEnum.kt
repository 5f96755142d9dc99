package com.teltavo.mesh.lishuai.entity.config

/**
 * 控制有哪些menu显示
 */
enum class MenuEnum {
	//当前色温，光亮 白光调节
	whiteLight,
	//改色温右边的彩色圆模式
	colorWheel,
	//改色温右边的调节rgb和cct模式
	colorComponent,
	//闪灯
	effects,
	//预设窗纸色
	colorPaper,
	//改色下面的彩色圆模式
	realTimeColor,
	//取色器
	pickColor,
	//单一设备 像素调节
	PixelEffect,
	//不显示
	None
}
