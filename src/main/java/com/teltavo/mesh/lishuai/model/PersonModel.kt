/*
 * Sends account requests for login, verification codes, registration, password reset and user
 * info. Each method builds a LinkedHashMap of form fields and passes the matching API observable,
 * with the caller's tag and callback, to BaseModel's request().
 */
package com.teltavo.mesh.lishuai.model

import com.teltavo.mesh.lishuai.entity.UserBean
import com.teltavo.mesh.lishuai.model.network.BaseRequestBack
import java.util.LinkedHashMap

class PersonModel : BaseModel() {
    /**
     * 登录
     */
    fun login(userName: String, pwd: String, tag: Any, callback: BaseRequestBack<String>) {
        val args = LinkedHashMap<String, Any>()
        args["username"] = userName
        args["password"] = pwd
        request(getMApi().login(args), tag, callback)
    }
    /**
     * 获取验证码
     */
    fun getCode(captchaMsgFlag: Int, phone: String, tag: Any, callback: BaseRequestBack<String>) {
        val args = LinkedHashMap<String, Any>()
        args["captchaMsgFlag"] = captchaMsgFlag
        if (phone.contains("@")) {
            args["email"] = phone
        } else {
            args["phonenumber"] = phone
        }
        request(getMApi().getCode(args), tag, callback)
    }
    /**
     * 注册
     */
    fun register(userName: String, pwd: String, uuid: String, code: String,  tag: Any, callback: BaseRequestBack<Any>) {
        // Register and resetPwd send the same four fields and differ only in the endpoint called.
        val args = LinkedHashMap<String, Any>()
        args["username"] = userName
        args["password"] = pwd
        args["uuid"] = uuid
        args["code"] = code
        request(getMApi().register(args), tag, callback)
    }
    /**
     * 重置密码
     */
    fun resetPwd(userName: String, pwd: String, uuid: String, code: String,  tag: Any, callback: BaseRequestBack<Any>) {
        val args = LinkedHashMap<String, Any>()
        args["username"] = userName
        args["password"] = pwd
        args["uuid"] = uuid
        args["code"] = code
        request(getMApi().resetPwd(args), tag, callback)
    }
    /**
     * 获取用户信息
     */
    fun getUserInfo(tag: Any, callback: BaseRequestBack<UserBean>) {
        val args = LinkedHashMap<String, Any>()
        // The map is empty, so the server identifies the user without any arguments.
        request(getMApi().getUserInfo(args), tag, callback)
    }
}
