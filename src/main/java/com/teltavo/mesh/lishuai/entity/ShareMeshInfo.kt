/*
 * Pairs a networkId with a creation time and 16 random bytes as hex, both fixed when the object is
 * built; equality uses networkId alone.
 */
package com.teltavo.mesh.lishuai.entity

import com.blankj.utilcode.util.ConvertUtils
import com.teltavo.mesh.lishuai.util.AppUtil
import com.telink.ble.mesh.core.MeshUtils

data class ShareMeshInfo constructor(var networkId:Int) {
    var generateTime= AppUtil.getCurrentTime()
    var randomString=ConvertUtils.bytes2HexString(MeshUtils.generateRandom(16))

}
