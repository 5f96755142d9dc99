/*
 * Holds a binVer and three strings that start blank; equals and hashCode use only binVer, because
 * the other fields lie outside the constructor.
 */
package com.teltavo.mesh.lishuai.entity

data class OtaBean constructor(var binVer: String) {
    var downloadUrl: String = ""
    var modelCode: String = ""
    var typeCode: String = ""
}
