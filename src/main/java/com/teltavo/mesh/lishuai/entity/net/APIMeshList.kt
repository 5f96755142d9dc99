/*
 * Carries the two WorkSpaceBean lists of a network reply; both start empty, so neither is ever
 * null.
 */
package com.teltavo.mesh.lishuai.entity.net

import com.teltavo.mesh.lishuai.entity.WorkSpaceBean

//网络返回的数据集合
class APIMeshList {
    var networkList: ArrayList<WorkSpaceBean> = ArrayList()
    var sharedNetworkList: ArrayList<WorkSpaceBean> = ArrayList()
}
