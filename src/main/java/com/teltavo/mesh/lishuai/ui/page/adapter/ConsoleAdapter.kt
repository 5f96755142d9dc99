/*
 * Binds NodeInfo items to console rows with an on/off icon, a lightness label and a seek bar, and
 * passes seek bar activity to the host. A node that is off or offline gets a row dimmed to half
 * alpha and a disabled seek bar. The host must assign callback, startCallback and stopCallback
 * before rows are bound or dragged, or the lateinit access throws. On each bind the listener is
 * swapped first and the stored lightness is applied last.
 */
package com.teltavo.mesh.lishuai.ui.page.adapter

import android.view.View
import android.widget.SeekBar
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.teltavo.mesh.lishuai.R
import com.teltavo.mesh.lishuai.entity.mesh.NodeInfo
import com.teltavo.mesh.lishuai.util.AppUtil

class ConsoleAdapter : BaseQuickAdapter<NodeInfo, BaseViewHolder>(R.layout.layout_item_console) {

    /**
     * Receives the progress, whether tracking has stopped, a flag set for throttled or non-user
     * changes, and the row's current node.
     */
    private lateinit var callback: (Int, Boolean, Boolean, NodeInfo) -> Unit

    lateinit var startCallback: () -> Unit
    lateinit var stopCallback: () -> Unit

    fun setSeekbarListener(listener: (Int, Boolean, Boolean, NodeInfo) -> Unit) {
        this.callback = listener
    }

    override fun convert(holder: BaseViewHolder, item: NodeInfo) {

        holder.getView<View>(R.id.layout).alpha = if (item.onOff && item.isOnline) {
            1f
        } else {
            0.5f
        }
        val seekbar = holder.getView<SeekBar>(R.id.seekbar)

        seekbar.setOnSeekBarChangeListener(null)

        holder.setText(R.id.tvLightness, String.format("%s:%s%%", context.getString(R.string.lightness), item.lightness))
        holder.setText(R.id.tvDevName, item.showName())
        holder.setImageResource(R.id.imgOnOff, if (item.onOff && item.isOnline) R.mipmap.ic_onoff_on else R.mipmap.ic_onoff_off)
        holder.setEnabled(R.id.seekbar, item.onOff && item.isOnline)
        // The holder goes into the tag so the listener looks up the row's position when it fires
        // rather than keeping the node from bind time.
        holder.getView<SeekBar>(R.id.seekbar).tag = holder
        holder.getView<SeekBar>(R.id.seekbar).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            // Each bind attaches a fresh listener, so throttling is per row and restarts whenever
            // the row is re-bound; the initial 0 lets the first user change through.
            private var lastTime = 0L

            override fun onProgressChanged(view:SeekBar?, progress: Int, isFromUser: Boolean) {
                val rowHolder = view?.tag as BaseViewHolder
                var item = getItem(rowHolder.adapterPosition)

                // User drags are reported at most once per 150 ms; other changes go out with the third flag set
                when (System.currentTimeMillis() - lastTime >= AppUtil.INTERVAL_TIME && isFromUser) {
                    true -> {
                        lastTime = System.currentTimeMillis()
                        callback.invoke(progress, false, false, item)
                    }

                    else -> {
                        callback.invoke(progress, false, true, item)
                    }
                }

                // The label follows every change, including throttled ones, so it can run ahead of
                // what the host has been sent.
                rowHolder.setText(R.id.tvLightness,String.format("%s:%s%%", context.getString(R.string.lightness), progress))

            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                startCallback.invoke()
            }

            override fun onStopTrackingTouch(view: SeekBar?) {
                val rowHolder = view?.tag as BaseViewHolder
                var item = getItem(rowHolder.adapterPosition)
                // The final value is always sent with the second flag true, whatever the throttle
                // state, so the host gets the resting lightness.
                callback.invoke(view?.progress?:0, true, false, item)
                rowHolder.setText(R.id.tvLightness, String.format("%s:%s%%", context.getString(R.string.lightness), view?.progress?:0))
                stopCallback.invoke()
            }

        })
        // This runs after the new listener is attached, so if the value differs from the bar's
        // current one, onProgressChanged fires with isFromUser false and calls callback with the
        // third flag true.
        seekbar.progress = item.lightness

        holder.setText(R.id.tvLightness, String.format("%s:%s%%", context.getString(R.string.lightness), item.lightness))

    }

}
