/*
 * Gson-shaped holder for one product type and its models; fields missing from the reply keep the
 * defaults shown, so the show flags default to true.
 */
package com.teltavo.mesh.lishuai.entity.config

/**
 * One product type of GET front/device/model/list with its models.
 */
class ServerData {
    var typeCode = ""
    var typeName = ""
    var ctShow = true
    var gmShow = true
    var menuList: MutableList<MenuBean> = mutableListOf()
    var modelList: MutableList<ModelListBean> = mutableListOf()

    class ModelListBean {
        var modelCode = ""
        var modelName = ""
        var fanShow = true
        var dmxShow = true
        var jsonParam = JsonParams()
    }
}
