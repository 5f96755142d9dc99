/*
 * Holds one product's configuration, deriving color-temperature bounds from the first whiteLight
 * entry in menuItemParams, with fallbacks of 25 and 75 when a bound is missing or outside 10 to
 * 100.
 */
package com.teltavo.mesh.lishuai.entity.config

import java.io.Serializable

/**
 * 产品配置
 */
class ProductBean : Serializable {
	var modelCode = ""  // 产品编码
	var modelName = ""  // 产品名称
	var classifyBean = ClassifyBean()//分类编码
	//单产品配置参数
	var menuItemParams = mutableListOf<MenuItemParams>()

	// 风扇显示
	var fanShow: Boolean = true

	// DMX功能
	var dmxShow: Boolean = true

	val key: String
		get() {
			return classifyBean.typeCode
		}


	fun setDmxShow(dmxShow: String?) {
		// Only the string "1" gives true; any other non-null string such as "0" gives false, and
		// null keeps true.
		this.dmxShow = dmxShow?.equals("1") ?: true
	}

	fun setFanShow(fanShow: String?) {
		this.fanShow = fanShow?.equals("1") ?: true
	}

	/**
	 * 最大色温，有效范围10~100，超出范围时返回默认值
	 */
	fun getCCTMax(): Int {
		val whiteLightMenu = menuItemParams.firstOrNull { it.menuType == MenuEnum.whiteLight }
		val maximum = whiteLightMenu?.colorTemperature?.maximum ?: 0
		if (maximum < 10 || maximum > 100) return 75
		// Keeps max above min: with max 20 and min 30, the result is 31.
		return if (maximum <= getCCTMin()) getCCTMin() + 1 else maximum
	}

	fun getCCTMin(): Int {
		val whiteLightMenu = menuItemParams.firstOrNull { it.menuType == MenuEnum.whiteLight }
		val minimum = whiteLightMenu?.colorTemperature?.minimum ?: 0
		return if (minimum < 10 || minimum > 100) 25 else minimum
	}

	fun getCCTMiddle(): Int {
		// Integer division, so bounds 25 and 76 give 50.
		return (getCCTMax() + getCCTMin()) / 2
	}
	val cctMin: Int get() = getCCTMin()
	val cctMax: Int get() = getCCTMax()
	val cctMiddle: Int get() = getCCTMiddle()


	companion object {
		private const val serialVersionUID = -1441799683642708850L
	}
}
