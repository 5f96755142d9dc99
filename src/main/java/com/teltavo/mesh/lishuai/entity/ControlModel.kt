/*
 * Lists the modes that IControl.getStatus() switches on to pick parameters.
 */
package com.teltavo.mesh.lishuai.entity

enum class ControlModel {
    CCT,
    HSI,
    RGBWT,
    COLOEPAPER,
    EFFECT,
    PixelEF,//灯带特效
    REAL_TIME_COLOR
}
