package com.teltavo.mesh.lishuai.entity.config

import java.io.Serializable

/**
 * A product type from the server catalogue: its code, name, menus and which controls it shows.
 */
class ClassifyBean : Serializable {
    var typeCode = ""
    var typeName = ""
    var ctShow = true
    var gmShow = true
    var isModeShow = true
    var menuList: MutableList<MenuBean> = mutableListOf()

    companion object {
        private const val serialVersionUID = 1L
    }
}
