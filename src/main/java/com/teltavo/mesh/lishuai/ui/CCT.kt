package com.teltavo.mesh.lishuai.ui

/**
 * Colour-temperature bounds of the product being controlled, read at each use (see getCCTMin,
 * getCCTMiddle and getCCTMax in AppCommon.kt for the fallbacks). Kept in their own file because
 * their JVM getters share the names of those functions.
 */
val CCTMin: Int
    get() = getCCTMin()

val CCTMiddle: Int
    get() = getCCTMiddle()

val CCTMax: Int
    get() = getCCTMax()
