/*
 * Edits the colour-gel settings of the current lamp in BaseApplication's control, using a
 * lightness slider or number popup, a gel list for a 3200K or 5600K set, an on/off switch and a
 * name search. Each change is written into mColorPaperParams and sent through the presenter's
 * sendColorPaper, except the switch, which uses sendLightSwitch. mData holds the full list for the
 * current temperature, while the adapter may show a filtered copy. onShow, run at the end of
 * setup, loads the control's colorPaper and restores temperature, selection, lightness and switch
 * state.
 */
package com.teltavo.mesh.lishuai.ui.page.control

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.lxj.xpopup.util.KeyboardUtils
import com.teltavo.mesh.lishuai.R
import com.teltavo.mesh.lishuai.base.BaseApplication
import com.teltavo.mesh.lishuai.base.BaseMeshFragment
import com.teltavo.mesh.lishuai.entity.ColorPaperBean
import com.teltavo.mesh.lishuai.entity.ControlModel
import com.teltavo.mesh.lishuai.entity.status.ColorPaperParams
import com.teltavo.mesh.lishuai.mvp.i.IControlView
import com.teltavo.mesh.lishuai.mvp.p.ControlPresenter
import com.teltavo.mesh.lishuai.ui.setProgressSafe
import com.teltavo.mesh.lishuai.ui.page.adapter.ColorPaperAdapter
import com.teltavo.mesh.lishuai.ui.popup.PopupInputNum
import com.teltavo.mesh.lishuai.util.AppUtil
import kotlinx.android.synthetic.main.fragment_color_paper.*

class ColorPaperFragment: BaseMeshFragment<IControlView, ControlPresenter>(), IControlView {

    // Reassigned in onShow, so the listeners read this field at each call and send whatever object
    // it holds then.
    var mColorPaperParams = ColorPaperParams()
    private val mPopNumInput by lazy { PopupInputNum(mContext()) }
    private val mAdapter by lazy { ColorPaperAdapter() }
    // Key for AppUtil.getColorPaper, either "array3200" or "array5600", kept in step with tvCCT's
    // label.
    private var mType = "array3200"
    // Full gel list for the current temperature; SPEC is an index into this list, and search
    // results are separate copies that never replace it.
    private val mData = mutableListOf<ColorPaperBean>()

    override fun initPresenter(): ControlPresenter = ControlPresenter()

    override fun setLayoutId(): Int = R.layout.fragment_color_paper

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        AppUtil.setSeekBarListener(sbLightness, imgMinusLightness, imgPlusLightness){ progress, _, isSkip ->
            tvProgressLightness.text = String.format("%s%%", progress)
            mColorPaperParams.lightness = progress
            // Only updates with isSkip false are sent; a skipped call stores the value and updates
            // the label but sends nothing.
            if (!isSkip) {
                mPresenter.sendColorPaper(BaseApplication.getInstance().control, mColorPaperParams)
            }
        }

        // The popup limits input to 0 to 100, and the value is sent directly here rather than
        // through the slider listener.
        tvProgressLightness.setOnClickListener { mPopNumInput.setData(getString(R.string.lightness), 0, 100) {
            sbLightness.progress = it
            mColorPaperParams.lightness = it
            mPresenter.sendColorPaper(BaseApplication.getInstance().control, mColorPaperParams)
            }.showPop()
        }

        switchLight.visibility = View.VISIBLE
        switchLight.setOnClickListener {
            // The state is flipped first, so onOff and the sent value are both the new state.
            switchLight.isSelected = !switchLight.isSelected
            BaseApplication.getInstance().control?.onOff = switchLight.isSelected
            mPresenter.sendLightSwitch(BaseApplication.getInstance().control, switchLight.isSelected)
            changeOnOff()
        }

        rvPaper.adapter = mAdapter
        mData.clear()
        mData.addAll(AppUtil.getColorPaper(mType))
        mAdapter.setNewInstance(mData)
        mAdapter.setOnItemClickListener { _, _, position ->
            if (!switchLight.isSelected) return@setOnItemClickListener
            mAdapter.mSelItem = mAdapter.getItem(position)
            // The position refers to the list being shown, which may be filtered, so indexOf maps
            // it back to mData. For example, if a search leaves mData items 4 and 9, clicking
            // position 1 gives SPEC 9.
            val index = mData.indexOf(mAdapter.mSelItem)
            mColorPaperParams.SPEC = index
            mPresenter.sendColorPaper(BaseApplication.getInstance().control, mColorPaperParams)
            mAdapter.notifyDataSetChanged()
        }

        // 0 for 3200K, 1 for any other colour temperature
        mColorPaperParams.colorTemperature = if (tvCCT.text.toString() == "3200K") 0 else 1
        tvCCT.setOnClickListener {
            // Everything below is derived from the new label; going from 3200K to 5600K gives
            // mType "array5600" and colorTemperature 1.
            tvCCT.text = if (tvCCT.text.toString() == "3200K") "5600K" else "3200K"
            mType = "array${if (tvCCT.text.toString() == "3200K") "3200" else "5600"}"
            mColorPaperParams.colorTemperature = if (tvCCT.text.toString() == "3200K") 0 else 1
            mData.clear()
            mData.addAll(AppUtil.getColorPaper(mType))
            mAdapter.setNewInstance(mData)
            mAdapter.notifyDataSetChanged()
            // Closing the search keeps a filtered list of the previous temperature from staying on
            // screen.
            edtSearch.visibility = View.GONE
            KeyboardUtils.hideSoftInput(edtSearch)
        }

        ivSearch.setOnClickListener {
            if (edtSearch.visibility == View.GONE) {
                edtSearch.visibility = View.VISIBLE

            } else {
                edtSearch.visibility = View.GONE
                // Closing the search shows the full list again, but the typed text stays in the
                // field.
                mAdapter.setNewInstance(mData)
                KeyboardUtils.hideSoftInput(edtSearch)
            }
        }

        edtSearch.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Case-sensitive substring match on name; the result is a new list, so mData stays
                // whole.
                mAdapter.setNewInstance(mData.filter {
                    it.name.contains(s.toString())
                }.toMutableList())

            }

        })

        // Runs last so that the tvCCT listener and the list exist before onShow clicks tvCCT and
        // looks up SPEC.
        onShow()
    }

    private fun changeOnOff() {
        // At half opacity the controls appear dimmed while the light is off.
        layout.alpha = if (switchLight.isSelected) 1f else 0.5f
        sbLightness.isEnabled = switchLight.isSelected
        tvProgressLightness.isEnabled = switchLight.isSelected
        tvLabelLightness.isEnabled = switchLight.isSelected
        imgMinusLightness.isEnabled = switchLight.isSelected
        imgPlusLightness.isEnabled = switchLight.isSelected
        layoutCenter.isEnabled = switchLight.isSelected
        rvPaper.isEnabled = switchLight.isSelected
        tvCCT.isEnabled = switchLight.isSelected
    }

    override fun onShow() {
        super.onShow()
        BaseApplication.getInstance().control?.apply {
            controlModel = ControlModel.COLOEPAPER
            // The page shows and sends the lamp's own gel: its list (1 is 5600K), gel and lightness.
            mColorPaperParams = colorPaper
            // performClick runs the tvCCT handler, which reloads mData for the other temperature
            // before SPEC is looked up below.
            if ((mColorPaperParams.colorTemperature == 1) != (tvCCT.text.toString() == "5600K")) tvCCT.performClick()
            mColorPaperParams.colorTemperature = if (tvCCT.text.toString() == "3200K") 0 else 1
            // An out-of-range SPEC leaves nothing selected instead of throwing.
            mAdapter.mSelItem = mData.getOrNull(mColorPaperParams.SPEC)
            mAdapter.notifyDataSetChanged()
            sbLightness.setProgressSafe(mColorPaperParams.lightness)
            // If there is no control, the switch shows as on.
            switchLight.isSelected = BaseApplication.getInstance().control?.onOff ?: true
            changeOnOff()
        }
    }
}
