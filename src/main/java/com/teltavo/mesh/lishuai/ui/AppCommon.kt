/*
 * Helpers that clamp a RangeSeekBar value, read colour-temperature and pixel-effect
 * colour-conversion limits from the application's current control product with fixed fallbacks,
 * and shift a hue into an angle.
 */
package com.teltavo.mesh.lishuai.ui

import android.util.Log
import com.jaygoo.widget.RangeSeekBar
import com.teltavo.mesh.lishuai.base.BaseApplication
import com.teltavo.mesh.lishuai.entity.config.MenuEnum

/**
 * Out-of-range input is pinned to the nearer bound, so 150 on a 0–100 bar sets 100.
 */
fun RangeSeekBar.setProgressSafe(progress: Int) {
    if (progress < minProgress) {
        setProgress(minProgress)
    } else if (progress > maxProgress) {
        setProgress(maxProgress)
    } else {
        setProgress(progress.toFloat())
    }
}

fun getCCTMin(): Int {
    return BaseApplication.getInstance().mControlProduct?.cctMin ?: 26
}

fun getCCTMiddle(): Int {
    return BaseApplication.getInstance().mControlProduct?.cctMiddle ?: 46
}

fun getCCTMax(): Int {
    return BaseApplication.getInstance().mControlProduct?.cctMax ?: 100
}

fun getColorConversionMin(): Int {
    // Uses the first PixelEffect menu item; without one, or without a product, the fallback
    // applies.
    return BaseApplication.getInstance().mControlProduct?.menuItemParams?.find {
        it.menuType == MenuEnum.PixelEffect
    }?.colorConversionCount?.minimum ?: 1
}

fun getColorConversionMax(): Int {
    return BaseApplication.getInstance().mControlProduct?.menuItemParams?.find {
        it.menuType == MenuEnum.PixelEffect
    }?.colorConversionCount?.maximum ?: 12
}

fun Int.hue2Angle(): Int {
    // Adds 90, then wraps results above 30 down by 360: hue 0 gives 90, then -270; hue -80 gives
    // 10, which is kept.
    var angle = this + 90
    if (angle > 30) {
        angle -= 360
    }
    Log.e("hue2Angle","hue=$this angle=$angle")
    return angle
}
