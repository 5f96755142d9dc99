/*
 * Holds a name paired with a string value, both starting empty.
 */
package com.teltavo.mesh.lishuai.entity

class ColorPaperBean {
    var name = ""
    var value = ""
}
