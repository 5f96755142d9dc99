/*
 * Gathers stateless helpers for the mesh lighting UI and storage. The setSeekBarListener overloads
 * and setHuePickListener wrap slider and hue-ring widgets so that drags reach a single (progress,
 * isEnd, isSkip) callback, throttled by INTERVAL_TIME. The byte helpers decode little-endian IDs
 * from advertising service data, and byte2Int and int2Bytes convert 16-bit big-endian values both
 * ways. Preferences under SPUtils hold preset colors, the per-user workspace index, the
 * first-start flag and the language choice. The colour helpers turn a colour temperature or hue,
 * saturation and brightness into packed colour ints.
 */
package com.teltavo.mesh.lishuai.util

import android.animation.ArgbEvaluator
import android.graphics.Color
import android.text.TextUtils
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LanguageUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ResourceUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.TimeUtils
import com.jaygoo.widget.OnRangeChangedListener
import com.jaygoo.widget.RangeSeekBar
import com.teltavo.mesh.lishuai.R
import com.teltavo.mesh.lishuai.base.BaseApplication
import com.teltavo.mesh.lishuai.entity.ColorPaperBean
import com.teltavo.mesh.lishuai.entity.mesh.MeshInfo
import com.teltavo.mesh.lishuai.ui.CCTMax
import com.teltavo.mesh.lishuai.ui.CCTMiddle
import com.teltavo.mesh.lishuai.ui.CCTMin
import com.teltavo.mesh.lishuai.ui.setProgressSafe
import com.teltavo.mesh.lishuai.ui.widget.huepickup.ColorUnit
import com.teltavo.mesh.lishuai.ui.widget.huepickup.RingColorPicker
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.roundToInt

/**
 * Holds no mutable state of its own; every listener it installs keeps its own throttle timestamp,
 * so separate widgets never throttle each other.
 */
object AppUtil {

    private const val BASE_KEY = "Telink_"
    const val MESH_STORAGE_NAME = "lishuai_mesh_info"
    private const val NETWORK_KEY_LEN = 16
    const val VID = 2327
    /**
     * Minimum gap in milliseconds between user-driven callbacks that go out with isSkip=false; the
     * listeners below mark events arriving sooner with isSkip=true instead of dropping them.
     */
    const val INTERVAL_TIME = 150
    val DEBUG = true
    /**
     * The three colours are the gradient stops for cct2Color: warm to neutral below CCTMiddle,
     * neutral to cool from CCTMiddle up.
     */
    private val COLOR_WARM = Color.parseColor("#e1c56a")
    private val COLOR_NEUTRAL = Color.parseColor("#fdfcf9")
    private val COLOR_COOL = Color.parseColor("#65b3f7")




    /**
     * The callback gets the left thumb value rounded to Int. Intermediate changes arrive with
     * isEnd=false, and releasing the thumb sends the final value with isEnd=true and isSkip=false.
     */
    fun setSeekBarListener(
        seekBar: RangeSeekBar,
        callback: ((progress: Int, isEnd: Boolean, isSkip: Boolean) -> Unit)
    ) {
        seekBar.setVerticalScrollBarEnabled(false)

        seekBar.setOnRangeChangedListener(object : OnRangeChangedListener {
            private var lastTime = 0L
            override fun onRangeChanged(
                view: RangeSeekBar?,
                min: Float,
                max: Float,
                isFromUser: Boolean
            ) {
                // Throttle: lastTime starts at 0, so the first user move always passes. With moves
                // at 0, 100 and 160 ms, the 100 ms event is flagged as a skip and the 160 ms one
                // passes. Changes not made by the user are always skips.
                if (System.currentTimeMillis() - lastTime >= INTERVAL_TIME && isFromUser) {
                    lastTime = System.currentTimeMillis()
                    callback.invoke(min.roundToInt(), false, false)
                } else {
                    callback.invoke(min.roundToInt(), false, true)
                }
            }
            override fun onStartTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {}
            override fun onStopTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {
                // Reads the left thumb from the view, because this callback carries no value; a
                // null view reports 0.
                callback.invoke(view?.leftSeekBar?.progress?.roundToInt() ?: 0, true, false)
            }
        })
    }

    /**
     * Same contract as the RangeSeekBar overload, for a plain SeekBar whose progress is already an
     * Int.
     */
    fun setSeekBarListener(
        seekBar: SeekBar,
        callback: ((progress: Int, isEnd: Boolean, isSkip: Boolean) -> Unit)
    ) {
        seekBar.setVerticalScrollBarEnabled(false)
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            private var lastTime = 0L
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onProgressChanged(
                seekBar: SeekBar?,
                progress: Int,
                fromUser: Boolean
            ) {
                if (System.currentTimeMillis() - lastTime >= INTERVAL_TIME && fromUser) {
                    lastTime = System.currentTimeMillis()
                    callback.invoke(progress, false, false)
                } else {
                    callback.invoke(progress, false, true)
                }
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                callback.invoke(seekBar?.progress ?: 0, true, false)
            }
        })
    }

    /**
     * Adds minus and plus buttons to the throttled SeekBar listener. Each tap moves the bar by
     * exactly one step and reports at once with isEnd=true, since a tap is a finished change.
     */
    fun setSeekBarListener(
        seekBar: SeekBar,
        imgMinus: ImageView,
        imgPlus: ImageView,
        callback: ((progress: Int, isEnd: Boolean, isSkip: Boolean) -> Unit)
    ) {
        seekBar.setVerticalScrollBarEnabled(false)
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            private var lastTime = 0L
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onProgressChanged(
                seekBar: SeekBar?,
                progress: Int,
                fromUser: Boolean
            ) {
                if (System.currentTimeMillis() - lastTime >= INTERVAL_TIME && fromUser) {
                    lastTime = System.currentTimeMillis()
                    callback.invoke(progress, false, false)
                } else {
                    callback.invoke(progress, false, true)
                }
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                callback.invoke(seekBar?.progress ?: 0, true, false)
            }
        })

        imgMinus.setOnClickListener {
            // Taps are ignored while the bar is disabled, so the buttons cannot change a value the
            // user is not allowed to change.
            if (!seekBar.isEnabled) {
                return@setOnClickListener
            }
            val progress = seekBar.progress
            // Keeps the value inside 0..max; at either end a tap does nothing and no callback
            // fires.
            if (progress > 0) {
                seekBar.progress = progress - 1
                callback.invoke(progress - 1, true, false)
            }
        }
        imgPlus.setOnClickListener {
            if (!seekBar.isEnabled) {
                return@setOnClickListener
            }
            val max = seekBar.max
            val progress = seekBar.progress
            if (progress < max) {
                seekBar.progress = progress + 1
                callback.invoke(progress + 1, true, false)
            }
        }
    }

    /**
     * RangeSeekBar version of the button overload. The buttons step the left thumb and are bounded
     * by the bar's minProgress and maxProgress instead of 0 and max.
     */
    fun setSeekBarListener(
        seekBar: RangeSeekBar,
        imgMinus: ImageView,
        imgPlus: ImageView,
        callback: ((progress: Int, isEnd: Boolean, isSkip: Boolean) -> Unit)
    ) {
        seekBar.setOnRangeChangedListener(object : OnRangeChangedListener {
            private var lastTime = 0L
            override fun onRangeChanged(
                view: RangeSeekBar?,
                min: Float,
                max: Float,
                isFromUser: Boolean
            ) {
                if (System.currentTimeMillis() - lastTime >= INTERVAL_TIME && isFromUser) {
                    lastTime = System.currentTimeMillis()
                    callback.invoke(min.roundToInt(), false, false)
                } else {
                    callback.invoke(min.roundToInt(), false, true)
                }
            }
            override fun onStartTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {}
            override fun onStopTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {
                callback.invoke(view?.leftSeekBar?.progress?.roundToInt() ?: 0, true, false)
            }
        })

        imgMinus.setOnClickListener {
            if (!seekBar.isEnabled) {
                return@setOnClickListener
            }
            val minProgress = seekBar.minProgress
            val leftProgress = seekBar.leftSeekBar.progress
            if (leftProgress > minProgress) {
                // The value is rounded before it is both applied and reported, so the widget and
                // the callback get the same Int.
                seekBar.setProgressSafe((leftProgress - 1).roundToInt())
                callback.invoke((leftProgress - 1).roundToInt(),true,false)
            }
        }
        imgPlus.setOnClickListener {
            if (!seekBar.isEnabled) {
                return@setOnClickListener
            }

            val maxProgress = seekBar.maxProgress
            val leftProgress = seekBar.leftSeekBar.progress
            if (leftProgress < maxProgress) {
                seekBar.setProgressSafe((leftProgress + 1).roundToInt())
                callback.invoke((leftProgress + 1).roundToInt(),true,false)
            }
        }
    }

    /**
     * Reads bytes 0 and 1 as a little-endian 16-bit value, for example 0x34, 0x12 gives 0x1234.
     * Data shorter than 3 bytes yields 0.
     */
    fun getVid(serviceData: ByteArray): Int {
        if (serviceData.size < 3){
            return 0
        }
        return (serviceData[0].toInt() and 0xff) + ((serviceData[1].toInt() and 0xff) shl 8)
    }

    /**
     * Reads bytes 2 and 3 as a little-endian 16-bit value, or returns 0 when fewer than 4 bytes
     * are present.
     */
    fun getCid(serviceData: ByteArray): Int {
        if (serviceData.size < 4){
            return 0
        }
        return (serviceData[2].toInt() and 0xff) + ((serviceData[3].toInt() and 0xff) shl 8)
    }

    /**
     * Reads bytes 4 to 6 as a little-endian 24-bit value, so 0x01, 0x02, 0x03 gives 0x030201.
     * Returns 0 below 7 bytes.
     */
    fun getPid(serviceData: ByteArray): Int {
        if (serviceData.size < 7){
            return 0
        }
        return (serviceData[4].toInt() and 0xff) + ((serviceData[5].toInt() and 0xff) shl 8) + ((serviceData[6].toInt() and 0xff) shl 16)
    }

    fun toHexString(id: Int): String {
        return Util.addZeroForNum(ConvertUtils.int2HexString(id), 6)
    }

    /**
     * Binds a ring hue picker to a preview card, a label and the shared callback. Each event
     * converts the ring angle to a hue by subtracting 90 degrees and wrapping negatives. For
     * example, angle 30 gives -60, which wraps to 300. The hue is truncated to Int for the
     * callback.
     */
    fun setHuePickListener(
        colorPicker: RingColorPicker,
        tvHue: TextView,
        cvColor: CardView,
        callback: (progress: Int, isEnd: Boolean, isSkip: Boolean) -> Unit
    ) {
        colorPicker.setOnRingColorPickerChangeListener(object :
            RingColorPicker.OnRingColorPickerChangeListener {
            private var lastTime = 0L
            // Touch start reports immediately with isEnd=false and isSkip=false and does not
            // update lastTime, so the next move is still throttled against the previous unskipped
            // move.
            override fun onStartTrackingTouch(ringColorPicker: RingColorPicker) {
                var hue = ringColorPicker.angle
                hue -= 90f
                if (hue < 0) {
                    hue += 360f
                }
                cvColor.setCardBackgroundColor(
                    ColorUnit.HSVToColor(
                        255,
                        hue,
                        1f,
                        1f
                    )
                )
                tvHue.text = String.format("HUE:%s", hue)

                callback.invoke(hue.toInt(), false, false)
            }

            // A null picker is treated as angle 0, which maps to hue 270 after the shift.
            override fun onStopTrackingTouch(ringColorPicker: RingColorPicker?) {
                var hue = ringColorPicker?.angle ?: 0f
                hue -= 90f
                if (hue < 0) {
                    hue += 360f
                }
                cvColor.setCardBackgroundColor(
                    ColorUnit.HSVToColor(
                        255,
                        hue,
                        1f,
                        1f
                    )
                )
                tvHue.text = String.format("HUE:%s", hue)

                callback.invoke(hue.toInt(), true, false)
            }

            override fun onChangeListener(
                ringColorPicker: RingColorPicker,
                hue: Float,
                fromUser: Boolean
            ) {
                var hue_num = hue - 90
                if (hue_num < 0) {
                    hue_num += 360f
                }
                // The preview card and label refresh on every change, even throttled ones, so the
                // UI follows the finger while the callback is rate-limited.
                cvColor.setCardBackgroundColor(
                    ColorUnit.HSVToColor(
                        255,
                        hue_num,
                        1f,
                        1f
                    )
                )
                tvHue.text = String.format("HUE:%s", hue_num)
                // The same throttle as the seek bars, written with the condition inverted: skip
                // when too soon or not from the user, otherwise stamp lastTime and report.
                if (System.currentTimeMillis() - lastTime < INTERVAL_TIME || !fromUser) {
                    callback.invoke(hue_num.toInt(), false, true)
                } else {
                    lastTime = System.currentTimeMillis()
                    callback.invoke(hue_num.toInt(), false, false)
                }
            }
        })
    }

    /**
     * Big-endian decode of the first two bytes, for example 0x01, 0x02 gives 258. The array must
     * hold at least two bytes or indexing throws.
     */
    fun byte2Int(bytes: ByteArray): Int {
        return ((bytes[0].toInt() and 0xff) shl 8) or (bytes[1].toInt() and 0xff)
    }

    /**
     * Each tag has its own preference key holding a JSON array of strings. A missing or empty
     * value returns a new empty list instead of parsing.
     */
    fun getPresetColors(tag: String): MutableList<String> {
        val colors = SPUtils.getInstance().getString("preset_color_$tag")
        if (TextUtils.isEmpty(colors)) {
            return ArrayList()
        }
        return GsonUtils.fromJson(colors, GsonUtils.getListType(String::class.java))
    }

    fun savePresetColors(tag: String, colors: List<String>) {
        SPUtils.getInstance().put("preset_color_$tag", GsonUtils.toJson(colors))
    }

    /**
     * Resolves through the application instance, so it does not need an Activity context.
     */
    fun getStringArray(id: Int): Array<String> {
        return BaseApplication.getInstance().resources.getStringArray(id)
    }

    /**
     * Shares its key with saveCreateIndex, scoped to the current user id. A user with nothing
     * saved gets 1.
     */
    fun getWorkSpaceIndex(): Int {
        return SPUtils.getInstance()
            .getInt("workSpaceIndex_${AccountUtil.instance.getUserId()}", 1)
    }

    fun saveCreateIndex(index: Int) {
        SPUtils.getInstance()
            .put("workSpaceIndex_${AccountUtil.instance.getUserId()}", index)
    }

    /**
     * Reads and parses the whole paper.json asset on every call. A type not present in the map
     * returns an empty list.
     */
    fun getColorPaper(type: String): List<ColorPaperBean> {
        val json = ResourceUtils.readAssets2String("paper.json")
        val data: Map<String, List<ColorPaperBean>> = GsonUtils.fromJson(
            json,
            GsonUtils.getMapType(String::class.java, GsonUtils.getListType(ColorPaperBean::class.java))
        )
        return data[type] ?: ArrayList()
    }

    /**
     * True only when the local date is strictly earlier; equal timestamps mean no update. Both
     * strings are parsed with TimeUtils' default pattern, which is the format getCurrentTime
     * produces.
     */
    fun isUpdateDate(localDateStr: String, netDateStr: String): Boolean {
        val localDate = TimeUtils.string2Date(localDateStr)
        val netDate = TimeUtils.string2Date(netDateStr)
        return localDate.before(netDate)
    }

    /**
     * True when the local sequence number is at or below the remote one. For example, local 5
     * against remote 5 returns true. A null remote compares against -1, so any non-negative local
     * number returns false.
     */
    fun checkMeshUpdate(localMesh: MeshInfo, netMesh: MeshInfo?): Boolean {
        return localMesh.sequenceNumber <= (netMesh?.sequenceNumber ?: -1)
    }

    fun getCurrentTime(): String {
        return TimeUtils.getNowString()
    }

    /**
     * A null mesh makes the template print "null", for example "alice_null".
     */
    fun getMeshFileName(userName: String, mesh: MeshInfo?): String {
        return "${userName}_${mesh?.key}"
    }

    /**
     * Reads true until resetFirstStart has stored false.
     */
    fun isFirstStart(): Boolean {
        return SPUtils.getInstance().getBoolean("app_first_start", true)
    }

    fun resetFirstStart() {
        SPUtils.getInstance().put("app_first_start", false)
    }

    /**
     * 英文 0 中文 1
     */
    fun setLanguage(language: Int) {
        SPUtils.getInstance().put("language", language)
    }

    /**
     * An explicit setLanguage choice wins. Otherwise a system language code containing "zh" maps
     * to 1 and anything else to 0.
     */
    fun getLanguage(): Int {
        val currentLanguage = LanguageUtils.getSystemLanguage().language
        LogUtils.e("--getLanguage--", currentLanguage)
        return SPUtils.getInstance()
            .getInt("language", if (currentLanguage.contains("zh")) 1 else 0)
    }


    /**
     * Blends linearly between the stop colours. For example, a temperature halfway between CCTMin
     * and CCTMiddle gives fraction 0.5 of the way from warm to neutral. Temperatures at or above
     * CCTMiddle use the neutral-to-cool segment.
     */
    fun cct2Color(temperature:Int):Int{
        val minCct = CCTMin
        val middleCct = CCTMiddle
        val maxCct = CCTMax
        return when {
            temperature < middleCct -> {
                val fraction = (temperature-minCct)/(middleCct-minCct).toFloat()
                ArgbEvaluator().evaluate(fraction, COLOR_WARM, COLOR_NEUTRAL) as Int
            }
            else -> {
                val fraction = (temperature-middleCct)/(maxCct-middleCct).toFloat()
                ArgbEvaluator().evaluate(fraction, COLOR_NEUTRAL, COLOR_COOL) as Int
            }
        }
    }


    /**
     * Approximates the RGB of a colour temperature. The input is clamped to 1000..40000 K and
     * divided by 100, and each channel then follows its own power or log curve clamped to 0..255.
     * For example, 6500 gives 65, so red is 255, green is 99.47·ln 65 − 161.12 ≈ 254, and blue is
     * 138.52·ln 55 − 305.04 ≈ 250.
     */
    fun temperatureToRgb(temperature: Int):Int{
        val kelvin: Double = when { temperature < 1000 -> {
            1000.0
        }
            temperature > 40000 -> {
                40000.0
            }
            else -> {
                temperature.toDouble()
            }
        }
        val tempKelvin:Double = kelvin / 100f
        var red: Double
        var green: Double
        var blue: Double

        // At exactly 66 (6600 K), red and blue both take their 255 branch while green still uses
        // the log curve.
        if (tempKelvin <= 66f) {
            red = 255.0
        } else {
            red = tempKelvin - 60
            red = 329.698727446 * red.pow(-0.1332047592)
            red = when {
                red < 0 -> {
                    0.0
                }
                red > 255 -> {
                    255.0
                }
                else -> {
                    red
                }
            }
        }

        if (tempKelvin <= 66) {
            green = tempKelvin
            green = 99.4708025861 * ln(green) - 161.1195681661
            green = when {
                green < 0 -> {
                    0.0
                }
                green > 255 -> {
                    255.0
                }
                else -> {
                    green
                }
            }
        } else {
            green = tempKelvin - 60
            green = 288.1221695283 * green.pow(-0.0755148492)
            green = when {
                green < 0 -> {
                    0.0
                }
                green > 255 -> {
                    255.0
                }
                else -> {
                    green
                }
            }
        }

        if (tempKelvin >= 66) {
            blue = 255.0
        } else if (tempKelvin <= 19) {
            blue = 0.0
        } else {
            blue = tempKelvin - 10
            blue = 138.5177312231 * ln(blue) - 305.0447927307
            blue = when {
                blue < 0 -> {
                    0.0
                }
                blue > 255 -> {
                    255.0
                }
                else -> {
                    blue
                }
            }
        }

        // The mask clears the alpha byte, so the result carries only 24-bit RGB.
        return Color.rgb(red.toInt(), green.toInt(), blue.toInt()) and 0x00FFFFFF
    }

    /**
     * Saturation and lightness are percentages scaled to 0..1 and used as HSV saturation and
     * value, so (120, 100, 50) becomes [120, 1, 0.5]. The resulting colour is fully opaque.
     */
    fun toColor(hue: Int, sat: Int, lightness: Int): Int {
        val hsv: FloatArray = FloatArray(3)
        hsv[0] = hue.toFloat()
        hsv[1] = (sat / 100f)
        hsv[2] = (lightness / 100f)
        return Color.HSVToColor(hsv)
    }

    fun getRssiIcon(rssi: Int): Int {
        return R.mipmap.ic_rssi_100
    }

    /**
     * Inverse of byte2Int that keeps only the low 16 bits. For example, 258 gives 0x01, 0x02,
     * while 70000 (0x11170) gives 0x11, 0x70, which byte2Int reads back as 4464.
     */
    fun int2Bytes(number: Int): ByteArray {
        val targets = ByteArray(2)
        targets[0] = (number shr 8 and 0xFF).toByte()
        targets[1] = (number and 0xFF).toByte() // 最低位
        return targets
    }

}
