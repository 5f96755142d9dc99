package com.teltavo.mesh.lishuai.model.network

/**
 * @Description:服务器返回数据的异常
 */
class ApiException(message: String) : RuntimeException(message)
