/*
 * Enumerates lighting effects, each with a string key spelled like its constant name, one or two
 * code bytes, an unselected and a selected mipmap icon, and a label string resource.
 * IControl.getStatus() looks up effect parameters by the constant's name, so renaming a constant
 * changes which stored EffectParams entry it finds.
 */
package com.teltavo.mesh.lishuai.entity

import com.teltavo.mesh.lishuai.R

/**
 * Every property is var, so any code can reassign an entry's key, codes or icons at run time, and
 * the change is seen by every user of that constant. The codes ByteArray can also be changed in
 * place.
 */
enum class EffectType(
    var key: String,
    var codes: ByteArray, var normalIcon: Int, var selIcon: Int, var txtRes: Int
) {
    /**
     * Declaration order sets ordinal and values() order, which does not follow the code bytes; for
     * example, Pulsing comes first with 0x30 and FxFire comes second with 0x42.
     */
    Pulsing(
        "Pulsing", byteArrayOf(0x30, 0x31),
        R.mipmap.fx_pulsing_0, R.mipmap.fx_pulsing_1, R.string.fx_pulsing
    ),
    FxFire(
        "FxFire", byteArrayOf(0x42),
        R.mipmap.fx_fire_0, R.mipmap.fx_fire_1, R.string.fx_Fire
    ),
    TV(
        "TV", byteArrayOf(0x34),
        R.mipmap.fx_tv_0, R.mipmap.fx_tv_1, R.string.fx_tv
    ),
    Lightning(
        "Lightning", byteArrayOf(0x35, 0x36),
        R.mipmap.fx_lightning_0, R.mipmap.fx_lightning_1, R.string.fx_lightning
    ),
    FaultLight(
        "FaultLight", byteArrayOf(0x37, 0x38),
        R.mipmap.fx_fault_light_0, R.mipmap.fx_fault_light_1, R.string.fx_fault_light
    ),
    Paparazzi(
        "Paparazzi", byteArrayOf(0x39, 0x40),
        R.mipmap.fx_paparazzi_0, R.mipmap.fx_paparazzi_1, R.string.fx_paparazzi
    ),
    SOS(
        "SOS", byteArrayOf(0x41),
        R.mipmap.fx_sos_0, R.mipmap.fx_sos_1, R.string.fx_sos
    ),
    Fireworks(
        "Fireworks", byteArrayOf(0x4C, 0x4D),
        R.mipmap.fx_fireworks_0, R.mipmap.fx_fireworks_1, R.string.fx_fireworks
    ),
    Explosion(
        "Explosion", byteArrayOf(0x43, 0x44),
        R.mipmap.fx_explosion_0, R.mipmap.fx_explosion_1, R.string.fx_explosion
    ),
    Breathing(
        "Breathing", byteArrayOf(0x32, 0x33),
        R.mipmap.fx_breathing_0, R.mipmap.fx_breathing_1, R.string.fx_breathing
    ),
    Twinkle(
        "Twinkle", byteArrayOf(0x46, 0x47),
        R.mipmap.fx_twinkle_0, R.mipmap.fx_twinkle_1, R.string.fx_twinkle
    ),
    ColorChase(
        "ColorChase", byteArrayOf(0x48),
        R.mipmap.fx_color_chase_0, R.mipmap.fx_color_chase_1, R.string.fx_color_chase
    ),
    ClubLight(
        "ClubLight", byteArrayOf(0x49),
        R.mipmap.fx_club_light_0, R.mipmap.fx_club_light_1, R.string.fx_club_light
    ),
    CopCar(
        "CopCar", byteArrayOf(0x4A),
        R.mipmap.fx_copcar_0, R.mipmap.fx_copcar_1, R.string.fx_copcar
    ),
    Candle(
        "Candle", byteArrayOf(0x4B),
        R.mipmap.fx_candle_0, R.mipmap.fx_candle_1, R.string.fx_candle
    ),
    /**
     * CCTSweep is the effectType that AllBroadcast always reports.
     */
    CCTSweep(
        "CCTSweep", byteArrayOf(0x4E),
        R.mipmap.fx_cct_sweep_0, R.mipmap.fx_cct_sweep_1, R.string.fx_cct_sweep
    ),
    Party(
        "Party", byteArrayOf(0x4F),
        R.mipmap.fx_party_0, R.mipmap.fx_party_1, R.string.fx_party
    ),
    Fluorescent(
        "Fluorescent", byteArrayOf(0x50, 0x51),
        R.mipmap.fx_fluorescent_0, R.mipmap.fx_fluorescent_1, R.string.fx_fluorescent
    ),
    Welding(
        "Welding", byteArrayOf(0x54, 0x55),
        R.mipmap.fx_welding_0, R.mipmap.fx_welding_1, R.string.fx_welding
    ),
    /**
     * The semicolon ends the entry list, and no members follow, so each constant carries only its
     * constructor values.
     */
    ;

}
