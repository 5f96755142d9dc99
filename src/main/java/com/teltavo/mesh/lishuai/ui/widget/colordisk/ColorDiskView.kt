/*
 * A square color-wheel picker. Touches on the disk image are clamped into the ring between an
 * inner and an outer circle. The pixel under that point is then read from a bitmap of the same
 * artwork, shown in a preview view, sent to a ChooseCallback and marked by a movable point image.
 * sendPoint carries every touch through these steps and sets up the disk geometry and bitmap on
 * its first call, so it gives correct results only once the view has been laid out. selColor keeps
 * the last sampled color so the confirm button can report it with type 1, while touch reports use
 * type 0.
 */
package com.teltavo.mesh.lishuai.ui.widget.colordisk

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.teltavo.mesh.lishuai.R
import kotlin.math.pow

class ColorDiskView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {


    /**
     * Size of the marker image, read from its laid-out view; a width of 0 makes setFocusPosition
     * read it again.
     */
    private var focusWidth: Int = 0
    private var focusHeight: Int = 0
    /**
     * Disk center and ring radii in view pixels, null until the first sendPoint call computes them
     * from the view size at that moment; they are kept afterwards.
     */
    private var diskCenterX: Double? = null
    private var diskCenterY: Double? = null
    private var minRadius: Double? = null

    /**
     * 外圆半径
     */
    private var maxRadius: Double? = null

    private var params: ConstraintLayout.LayoutParams? = null
    //选择的颜色
    private var selColor = Color.RED

    /**
     * Time in milliseconds of the last touch report sent to the listener, used to space out
     * reports while the finger moves.
     */
    private var lastTime = 0L

    private var listener: ChooseCallback? = null

    fun setListener(callback: ChooseCallback) {
        this.listener = callback
    }

    init {
        inflate(context, R.layout.view_color_disk, this)

        // Every event on the disk image (down, move or up) is forwarded, and returning true keeps
        // the rest of the gesture coming here; only ACTION_UP marks the end.
        findViewById<ImageView>(R.id.img_disk).setOnTouchListener { _, event ->
            sendPoint(event.x.toDouble(),event.y.toDouble(),event.action == MotionEvent.ACTION_UP)
            true
        }
        // Confirm reports the last sampled color, or red if nothing was sampled yet, with type 1.
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            listener?.onColorChoose(selColor, true, 1)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The spec with the smaller size is used for both sides, whatever the two modes.
        val size = if (MeasureSpec.getSize(widthMeasureSpec) <= MeasureSpec.getSize(heightMeasureSpec)) widthMeasureSpec else heightMeasureSpec
        super.onMeasure(size, size)
    }

    /**
     * @param isEnd 是否结束，两种情况：1手指抬起 2.点击一下
     */
    fun sendPoint(touchX: Double, touchY: Double, isEnd: Boolean) {
        var x = touchX
        var y = touchY
        // For a 563-pixel-wide view this gives center 281.5, inner radius 563 * 493 / 563 / 2 =
        // 246.5 and outer radius 563 * 560 / 563 / 2 = 280.
        if (diskCenterX == null || diskCenterY == null) {
            //第一次初始化
            diskCenterX = width / 2.0
            diskCenterY = height / 2.0
            //内圆半径
            minRadius = width * 493.0 / 563.0 / 2.0
            //外圆半径
            maxRadius = width * 560.0 / 563.0 / 2.0

            // The bitmap is decoded once here and sampled on every later touch.
            bgBitmap = BitmapFactory.decodeResource(context.resources, R.mipmap.color_display)
        }

        val distanceSquared = (x - diskCenterX!!).pow(2.0) + (y - diskCenterY!!).pow(2.0)
        val distance = Math.sqrt(distanceSquared)
        //如果点击位置超出了外圆，以圆心和点击位置确定的一条线与外圆的交点作为点击位置
        if (distance > maxRadius!!) {
            // A touch outside the outer circle is pulled along its ray onto that circle: with
            // center 281.5 and radius 280, a touch 400 pixels right of center moves to x = 281.5 +
            // 400 * 280 / 400 = 561.5.
            x = diskCenterX!! + (x - diskCenterX!!) * maxRadius!! / distance
            y = diskCenterY!! + (y - diskCenterY!!) * maxRadius!! / distance
        } else if (distance < minRadius!!) {
            //点击位置处于内圆，取圆心和点击位置连线反向延伸与内圆的交点为点击位置
            x = diskCenterX!! + (diskCenterX!! - x) * minRadius!! / distance
            y = diskCenterY!! + (diskCenterY!! - y) * minRadius!! / distance
        }
        //获取点击位置的颜色
        val xBitmap = this.bgBitmap?.width ?: return
        val yBitmap = this.bgBitmap?.height ?: return

        //由于View于源Bitmap尺寸不一定相同，获取颜色时需要进行尺寸转换
        val xCol = xBitmap * x / width
        // Maps view coordinates to bitmap pixels: with a 1126-pixel-wide bitmap and a 563-pixel
        // view, x = 561.5 samples column 1126 * 561.5 / 563 = 1123.
        val yCol = yBitmap * y / height
        //处于内圆的点击不会有颜色产生
        if (distance > minRadius!! && xCol < xBitmap && yCol < yBitmap) {
            val color = bgBitmap?.getPixel(xCol.toInt(), yCol.toInt()) ?: return
            findViewById<View>(R.id.view_color).setBackgroundColor(color)
            // While the finger moves, colors reach the listener at most once per 60 ms, but the
            // end of a gesture is always reported when a color was sampled.
            if (isEnd || System.currentTimeMillis() - lastTime > 60) {
                listener?.onColorChoose(color, isEnd, 0)
                lastTime = System.currentTimeMillis()
            }
            selColor = color

        }
        //如果点击位置超出了有效范围，则取一个可用范围的坐标
        setFocusPosition(x.toInt(), y.toInt())
    }

    //设置当前点击的点在View中的位置
    private fun setFocusPosition(x: Int, y: Int) {
        // Layout params and marker size are fetched once; the focusWidth check retries while the
        // marker is still unmeasured and reports 0.
        if (params == null || focusWidth <= 0) {
            params = findViewById<ImageView>(R.id.img_point).layoutParams as ConstraintLayout.LayoutParams
            focusWidth = findViewById<ImageView>(R.id.img_point).width
            focusHeight = findViewById<ImageView>(R.id.img_point).height
        }
        // Margins put the marker's center on the point, e.g. a 40-pixel marker at x = 561 gets
        // left margin 541.
        params?.leftMargin = x - focusWidth / 2
        params?.topMargin = y - focusHeight / 2
        // Assigning layoutParams again requests a new layout so the margin change takes effect.
        findViewById<ImageView>(R.id.img_point).layoutParams = params
        if (findViewById<ImageView>(R.id.img_point).visibility != VISIBLE) {
            findViewById<ImageView>(R.id.img_point).visibility = VISIBLE
        }
    }


    public override fun draw(canvas: Canvas) {
        super.draw(canvas)
    }

    /**
     * Only the grandparent is checked, and the request is made for every event reaching this view,
     * so an enclosing ScrollView stops intercepting while a finger is on the picker.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        //横向拖动时，使父类ScrollView不要劫持事件
        if (parent.parent is ScrollView) {
            (parent.parent as ScrollView).requestDisallowInterceptTouchEvent(true)
        }
        return super.dispatchTouchEvent(event)
    }

    private var bgBitmap: Bitmap? = null

    /**
     * Renders a view into a new bitmap through its drawing cache. The view is measured with
     * unspecified size and laid out at its measured size from the origin. The cached image is then
     * copied before the cache is turned off.
     */
    fun getBitmap(v: View): Bitmap {
        v.setDrawingCacheEnabled(true)
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight())
        v.buildDrawingCache(true)
        val bitmap = Bitmap.createBitmap(v.getDrawingCache())
        v.setDrawingCacheEnabled(false) // clear drawing cache
        return bitmap
    }

    /**
     * Color Choose Listener
     */
    interface ChooseCallback {

        /**
         * Callback
         * @param color
         * @param isEnd True:Those ChooseCallback is final color
         * @param type 0:Selecting 1:Select confirmed
         */
        fun onColorChoose(color: Int, isEnd: Boolean, type: Int)
    }
}
