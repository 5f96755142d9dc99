/*
 * Holds a user profile whose equals and hashCode depend only on userName, because the profile
 * strings sit outside the constructor.
 */
package com.teltavo.mesh.lishuai.entity

data class UserBean constructor(var userName:String) {
    var email=""
    var nickName=""
    var phonenumber=""
    var avater=""
    var sex=""
}
