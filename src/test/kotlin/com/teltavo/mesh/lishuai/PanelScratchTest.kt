package com.teltavo.mesh.lishuai

import android.view.View
import android.widget.SeekBar
import com.jaygoo.widget.RangeSeekBar
import com.teltavo.mesh.lishuai.base.BaseFXFragment
import com.teltavo.mesh.lishuai.entity.EffectType
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PanelScratchTest {
    @After fun close() = Panel.close()
    @Test
    fun fx() {
        val main = Panel.withLamps(1)
        val c = Panel.open(main, 0)
        Panel.tab(c, "FX")
        val names = Panel.tabs(c, R.id.tabLayoutEffect)
        println("FX tabs $names")
        for (n in names) {
            val before = Panel.frames(3).size
            Panel.tab(c, n, R.id.tabLayoutEffect)
            val p = c.showFragment as BaseFXFragment<*, *>
            val v = p.requireView()
            v.findViewById<RangeSeekBar>(R.id.sbLightness)?.let { Panel.slide(it, 33) }
            v.findViewById<View>(R.id.imgPlayer)?.performClick()
            Panel.later(100)
            println("FX $n ${p.getEffect()} ${p.javaClass.simpleName} ${p.getEffect().codes.joinToString { "%02X".format(it) }} -> ${Panel.frames(3).drop(before).filter { !it.startsWith("00") }}")
        }
    }

    @Test
    fun px() {
        val main = Panel.withLamps(3)
        val c = Panel.open(main, 2)
        Panel.tab(c, "Pixel")
        val names = Panel.tabs(c, R.id.tabLayoutPixel)
        println("PX tabs $names")
        for (n in names) {
            val before = Panel.frames(5).size
            Panel.tab(c, n, R.id.tabLayoutPixel)
            val p = c.showFragment as com.teltavo.mesh.lishuai.ui.page.control.pixel.BasePixelFragment<*, *>
            val v = p.requireView()
            v.findViewById<RangeSeekBar>(R.id.sbLightness)?.let { Panel.slide(it, 33) }
            v.findViewById<View>(R.id.imgPlayer)?.performClick()
            Panel.later(100)
            val f = com.teltavo.mesh.lishuai.ui.page.control.pixel.BasePixelFragment::class.java.getDeclaredField("mEffectTYpe").also { it.isAccessible = true }
            println("PX $n ${f.get(p)} ${p.javaClass.simpleName} -> ${Panel.frames(5).drop(before).filter { !it.startsWith("00") }}")
        }
    }
}

object RunOne {
    @JvmStatic fun main(args: Array<String>) {
        val r = org.junit.runner.JUnitCore()
        r.addListener(org.junit.internal.TextListener(System.out))
        val res = r.run(org.junit.runner.Request.aClass(Class.forName(args[0])).filterWith(object : org.junit.runner.manipulation.Filter() {
            override fun shouldRun(d: org.junit.runner.Description) = d.methodName == null || args.drop(1).contains(d.methodName)
            override fun describe() = "methods"
        }))
        System.exit(if (res.wasSuccessful()) 0 else 1)
    }
}
