/*
 * Lists the pixel effects. Each constant pairs a string key with the byte codes for that effect,
 * two mipmap icon ids (the _0 and _1 variants) and a string resource for its label. All five
 * values are constructor arguments, so a new effect is one new constant that supplies all of them.
 * Declaration order sets the order of values() and the ordinals.
 */
package com.teltavo.mesh.lishuai.entity

import com.teltavo.mesh.lishuai.R

/**
 * codes holds one or two bytes per constant. Code that reads it must not assume a fixed length.
 */
enum class PixelType(
    var key: String,
    var codes: ByteArray,
    var normalIcon: Int,
    var selIcon: Int,
    var txtRes: Int
) {
    /**
     * Codes up to 0x7F fit in Kotlin's signed Byte, so they can be written as plain hex literals
     * without a conversion.
     */
    Marquee("Marquee", byteArrayOf(0x56), R.mipmap.fx_marquee_0, R.mipmap.fx_marquee_1, R.string.fx_marquee),
    Rainbow("Rainbow", byteArrayOf(0x57), R.mipmap.fx_rainbow_0, R.mipmap.fx_rainbow_1, R.string.fx_rainbow),
    /**
     * Meteor is the first constant with two bytes, 0x58 and 0x59, both held in one array.
     */
    Meteor("Meteor", byteArrayOf(0x58, 0x59), R.mipmap.fx_meteor_0, R.mipmap.fx_meteor_1, R.string.fx_meteor),
    /**
     * The key here is "FxSpectrum", not the constant name Spectrum, so a lookup by key and a
     * lookup by name use different strings for this entry.
     */
    Spectrum(
        "FxSpectrum",
        byteArrayOf(0x5A, 0x5B),
        R.mipmap.fx_spectrum_0,
        R.mipmap.fx_spectrum_1,
        R.string.fx_spectrum
    ),
    Transition(
        "Transition",
        byteArrayOf(0x5C, 0x5D),
        R.mipmap.fx_transition_0,
        R.mipmap.fx_transition_1,
        R.string.fx_transition
    ),
    FxFire("FxFire", byteArrayOf(0x5E, 0x5F), R.mipmap.fx_fire_0, R.mipmap.fx_fire_1, R.string.fx_Fire),
    SingleMove(
        "SingleMove",
        byteArrayOf(0x61, 0x62),
        R.mipmap.fx_single_move_0,
        R.mipmap.fx_single_move_1,
        R.string.fx_single_move
    ),
    TwoMove(
        "TwoMove",
        byteArrayOf(0x64, 0x65),
        R.mipmap.fx_two_move_0,
        R.mipmap.fx_two_move_1,
        R.string.fx_two_move
    ),
    ThreeMove(
        "ThreeMove",
        byteArrayOf(0x68, 0x69),
        R.mipmap.fx_three_move_0,
        R.mipmap.fx_three_move_1,
        R.string.fx_three_move
    ),
    /**
     * The key "ChangeMove" differs from the constant name ChangeColor, so any match on key must
     * use this exact string.
     */
    ChangeColor(
        "ChangeMove",
        byteArrayOf(0x6D, 0x6E),
        R.mipmap.fx_change_color_0,
        R.mipmap.fx_change_color_1,
        R.string.fx_change_color
    ),
    Shade("Shade", byteArrayOf(0x73), R.mipmap.fx_shade_0, R.mipmap.fx_shade_1, R.string.fx_shade),
    Feast(
        "Feast",
        byteArrayOf(0x74),
        R.mipmap.ic_feast_0,
        R.mipmap.ic_feast_1,
        R.string.fx_feast
    ),
    /**
     * SingleMarquee and ColorMarquee reuse Marquee's icons, so an icon id alone does not identify
     * a single effect.
     */
    SingleMarquee(
        "SingleMarquee",
        byteArrayOf(0x75, 0x76),
        R.mipmap.fx_marquee_0,
        R.mipmap.fx_marquee_1,
        R.string.fx_single_marquee
    ),
    ColorMarquee(
        "ColorMarquee",
        byteArrayOf(0x77),
        R.mipmap.fx_marquee_0,
        R.mipmap.fx_marquee_1,
        R.string.fx_color_marquee
    ),
    StarrySky(
        "StarrySky",
        byteArrayOf(0x78),
        R.mipmap.fx_starry_sky_0,
        R.mipmap.fx_starry_sky_1,
        R.string.fx_starry_sky
    ),
    Aurora(
        "Aurora",
        byteArrayOf(0x79),
        R.mipmap.fx_aurora_0,
        R.mipmap.fx_aurora_1,
        R.string.fx_aurora
    ),
    Racing(
        "Racing",
        byteArrayOf(0x7A),
        R.mipmap.fx_racing_0,
        R.mipmap.fx_racing_1,
        R.string.fx_racing
    ),
    Train("Train", byteArrayOf(0x7B), R.mipmap.fx_train_0, R.mipmap.fx_train_1, R.string.fx_train),
    Snake(
        "Snake",
        byteArrayOf(0x7C),
        R.mipmap.fx_snake_0,
        R.mipmap.fx_snake_1,
        R.string.fx_snake
    ),
    Forest(
        "Forest",
        byteArrayOf(0x7D),
        R.mipmap.fx_forest_0,
        R.mipmap.fx_forest_1,
        R.string.fx_forest
    ),
    Bonfire(
        "Bonfire",
        byteArrayOf(0x7E),
        R.mipmap.fx_bonfire_0,
        R.mipmap.fx_bonfire_1,
        R.string.fx_bonfire
    ),
    Brook(
        "Brook",
        byteArrayOf(0x7F),
        R.mipmap.fx_brook_0,
        R.mipmap.fx_brook_1,
        R.string.fx_brook
    ),
    /**
     * From here on, codes exceed 0x7F and need .toByte(). For example, 0x90 is the Int 144, which
     * wraps to the Byte -112, so a byte read back equals it only as -112, or as 144 after masking
     * with 0xFF.
     */
    Game("Game", byteArrayOf(0x90.toByte()), R.mipmap.fx_game_0, R.mipmap.fx_game_1, R.string.fx_game),
    Time(
        "Time",
        byteArrayOf(0x91.toByte()),
        R.mipmap.fx_time_0,
        R.mipmap.fx_time_1,
        R.string.fx_time
    ),
    Party(
        "Party",
        byteArrayOf(0x92.toByte()),
        R.mipmap.fx_party_0,
        R.mipmap.fx_party_1,
        R.string.fx_party
    ),
    Fireworks(
        "Fireworks",
        byteArrayOf(0x93.toByte()),
        R.mipmap.fx_fireworks_0,
        R.mipmap.fx_fireworks_1,
        R.string.fx_fireworks
    ),
    PinballPro(
        "PinballPro",
        byteArrayOf(0x94.toByte()),
        R.mipmap.fx_pinball_pro_0,
        R.mipmap.fx_pinball_pro_1,
        R.string.fx_pinball_pro
    ),
    Pendulum(
        "Pendulum",
        byteArrayOf(0x95.toByte()),
        R.mipmap.fx_pendulum_0,
        R.mipmap.fx_pendulum_1,
        R.string.fx_pendulum
    ),
    /**
     * Fuse is the last constant and has the highest code, 0x96, stored as the Byte -106.
     */
    Fuse("Fuse", byteArrayOf(0x96.toByte()), R.mipmap.fx_fuse_0, R.mipmap.fx_fuse_1, R.string.fx_fuse)
}
