/*
 * Shows the mesh's scenes in a list and lets the user run a scene, switch every light off, set a
 * scene group's lightness, and create, rename, edit, pin or delete scenes. Scene data is read from
 * the shared mesh object held by BaseApplication and goes through sceneBySort into SceneAdapter.
 * Each change is written back to that mesh object, saved with saveOrUpdate and pushed through the
 * presenter's updateMeshInfo. The adapter's selItem marks the highlighted scene, and tvTurnOff's
 * selected state is the opposite of it: setting one clears the other.
 */
package com.teltavo.mesh.lishuai.ui.page

import android.os.Bundle
import android.view.View
import com.lxj.xpopup.XPopup
import com.teltavo.mesh.lishuai.R
import com.teltavo.mesh.lishuai.base.BaseApplication
import com.teltavo.mesh.lishuai.base.BaseMeshFragment
import com.teltavo.mesh.lishuai.devicesBySort
import com.teltavo.mesh.lishuai.entity.GroupInfo
import com.teltavo.mesh.lishuai.entity.LSSceneBean
import com.teltavo.mesh.lishuai.entity.SceneNoteBean
import com.teltavo.mesh.lishuai.entity.mesh.NodeInfo
import com.teltavo.mesh.lishuai.mvp.i.IDevList
import com.teltavo.mesh.lishuai.mvp.p.DevListPresenter
import com.teltavo.mesh.lishuai.sceneBySort
import com.teltavo.mesh.lishuai.ui.page.adapter.SceneAdapter
import com.teltavo.mesh.lishuai.ui.popup.PopupAddDev
import com.teltavo.mesh.lishuai.ui.popup.PopupLightness
import com.teltavo.mesh.lishuai.ui.popup.PopupMySceneMore
import com.teltavo.mesh.lishuai.util.MeshUtil
import kotlinx.android.synthetic.main.fragment_my_scene.*

class MySceneFragment : BaseMeshFragment<IDevList, DevListPresenter>() , IDevList{
    // selItem on this adapter is the scene drawn as active; it is null after the all-off button is
    // used.
    private val mAdapter: SceneAdapter by lazy { SceneAdapter() }
    // The popups are built once and reused, so each show call first sets a new callback and the
    // most recently set closure handles the result.
    private val mPopMore: PopupMySceneMore by lazy { PopupMySceneMore(mContext()) }
    private val mPopLightness: PopupLightness by lazy { PopupLightness(mContext()) }
    private val mPopAddDev: PopupAddDev by lazy { PopupAddDev(mContext()) }

    override fun initPresenter(): DevListPresenter {
        return DevListPresenter()
    }

    override fun setLayoutId(): Int {
        return R.layout.fragment_my_scene
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        (activity as MainActivity).setRefreshBtn(false)
        rvScene.adapter = mAdapter
        ivBack.setOnClickListener {
            fragmentManager?.popBackStack()
            (activity as MainActivity).showRefresh()
        }
        tvTurnOff.setOnClickListener {
            var group = GroupInfo()
            group.name = "ALL"
            // 0xffff is the Bluetooth Mesh all-nodes address, so the lightness of 0 sent below
            // reaches every node.
            group.address = 0xffff
            mPresenter.sendLightness(group, 0)    // 所有灯关灯
            tvTurnOff.isSelected = true
            // Clearing selItem means no scene row looks active once all lights are off, and
            // notifyDataSetChanged redraws every row to drop the old highlight.
            mAdapter.selItem = null
            mAdapter.notifyDataSetChanged()
        }
        mAdapter.setNewInstance(sceneBySort(BaseApplication.getInstance().mesh))

        mAdapter.setOnItemClickListener { adapter, view, position ->
            tvTurnOff.isSelected = false
            var scene = mAdapter.getItem(position)
            mPresenter.sendScene(scene.index)
            // The previous selection is redrawn before selItem changes so that its highlight goes
            // away; the indexOf check skips the redraw when that scene is no longer in the list.
            var last = mAdapter.selItem
            last?.let {
                if (mAdapter.data.indexOf(last) != -1) {
                    mAdapter.notifyItemChanged(mAdapter.data.indexOf(last))
                }
            }
            mAdapter.selItem = scene
            mAdapter.notifyItemChanged(position)
        }
        mAdapter.addChildClickViewIds(R.id.ivMore, R.id.tvSwitch)
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            var scene: LSSceneBean = mAdapter.getItem(position)
            when (view.id) {
                R.id.ivMore -> {
                    showMore(scene)
                }
                R.id.tvSwitch -> {
                    var groups = BaseApplication.getInstance().mesh.groups
                    // If the mesh has no group whose adr matches the scene's groupAdr, the tap
                    // does nothing.
                    val group = groups.firstOrNull { it.adr == scene.groupAdr } ?: return@setOnItemChildClickListener
                    showPopupLightness(group)
                }
            }

        }
        imgAdd.setOnClickListener {
            var devs = devicesBySort(BaseApplication.getInstance().mesh)
            mPopAddDev.setList(devs)
            // The callback receives the nodes picked in the device popup and then asks for a scene
            // name before building the scene.
            mPopAddDev.setCallback { list ->
                XPopup.Builder(mContext()).asInputConfirm(getString(R.string.save_scene), "", "Quickshots${MeshUtil.instance.getNextSceneIndex()}", "") { text ->
                    var scene = LSSceneBean(MeshUtil.instance.getNextSceneIndex(), 0)
                    scene.name = text
                    createScene(list,scene)
                }.show()

            }
            XPopup.Builder(mContext())
                .asCustom(mPopAddDev)
                .show()
        }
        // Only the mesh owner sees the add button, so only the owner can create scenes here.
        imgAdd.visibility = if (BaseApplication.getInstance().mesh.isOwner) View.VISIBLE else View.GONE
    }

    private fun showPopupLightness(group: GroupInfo) {
        mPopLightness.setData(group)
        // The chosen on/off state and lightness are stored on the shared GroupInfo object itself,
        // but only the lightness value is passed to sendLightness.
        mPopLightness.setCallback { _, offOn, lightness ->
            group.onOff = offOn
            group.groupLightness = lightness
            mPresenter.sendLightness(group, lightness)
        }
        XPopup.Builder(mContext()).asCustom(mPopLightness).show()
    }

    private fun showMore(item: LSSceneBean) {
        // The callback is replaced on every call, so item always refers to the scene whose more
        // icon was tapped.
        mPopMore.setCallback { _, option ->
            mPopMore.dismiss()
            when (option) {
                PopupMySceneMore.Option.Rename -> {
                    XPopup.Builder(mContext()).asInputConfirm(getString(R.string.rename), "", item.name) {
                        // The name is changed on the shared scene object, its row is redrawn if it
                        // is still listed, and then the whole mesh is saved.
                        item.name = it
                        if (mAdapter.data.indexOf(item) != -1) {
                            mAdapter.notifyItemChanged(mAdapter.data.indexOf(item))
                        }
                        BaseApplication.getInstance().mesh.saveOrUpdate(mContext())
                    }
                        .show()
                }
                PopupMySceneMore.Option.Edit -> {
                    // Without a fragmentManager the edit is dropped before the selection changes.
                    var transaction = fragmentManager?.beginTransaction() ?: return@setCallback
                    var last = mAdapter.selItem
                    last?.let {
                        if (mAdapter.data.indexOf(last) != -1) {
                            mAdapter.notifyItemChanged(mAdapter.data.indexOf(last))
                        }
                    }
                    mAdapter.selItem = item
                    if (mAdapter.data.indexOf(item) >= 0) {
                        mAdapter.notifyItemChanged(mAdapter.data.indexOf(item))
                    }
                    var fragment = SceneEditFragment()
                    var bundle = Bundle()
                    bundle.putSerializable("scene", item)
                    fragment.arguments = bundle
                    transaction.replace(R.id.flContent, fragment)
                    // The back-stack entry uses DevFragment's simple name as its tag, so the back
                    // button returns to this list.
                    transaction.addToBackStack(DevFragment::class.simpleName)
                    transaction.commitAllowingStateLoss()
                }
                PopupMySceneMore.Option.Top -> {
                    // The current time becomes topTime, and the list is then rebuilt from
                    // sceneBySort so the new value can affect its order.
                    item.topTime = System.currentTimeMillis()
                    mAdapter.setNewInstance(sceneBySort(BaseApplication.getInstance().mesh))
                    BaseApplication.getInstance().mesh.saveOrUpdate(mContext())
                    mPresenter.updateMeshInfo(BaseApplication.getInstance().mesh)
                }
                PopupMySceneMore.Option.Delete -> {
                    XPopup.Builder(mContext())
                        .asConfirm(
                            getString(R.string.del_scene), getString(R.string.del_scene_content) + ":${item.name}", getString(R.string.cancel), getString(R.string.confirm),
                            {
                                // The scene is removed through the presenter first, then from the
                                // local scenes list, and the updated mesh is pushed and saved
                                // before the adapter is rebuilt.
                                mPresenter.removeScene(item)
                                BaseApplication.getInstance().mesh.scenes?.remove(item)
                                mPresenter.updateMeshInfo(BaseApplication.getInstance().mesh)
                                BaseApplication.getInstance().mesh.saveOrUpdate(mContext())
                                mAdapter.setNewInstance(sceneBySort(BaseApplication.getInstance().mesh))
                                mAdapter.notifyDataSetChanged()
                            }, {
                            }, false
                        ).show()
                }

            }
        }

        XPopup.Builder(mContext())
            .asCustom(mPopMore)
            .show()
    }

    // Builds the scene's notes from the chosen nodes, copying each node's address, control model,
    // effect type and status. An empty selection returns before any progress dialog is shown or
    // anything is sent.
    fun createScene(sceneNotes: List<NodeInfo>, scene: LSSceneBean) {
        var notes = arrayListOf<SceneNoteBean>()
        sceneNotes.forEach {
            var note = SceneNoteBean(it.adr)
            note.controlModel = it.controlModel
            note.effectType = it.effectType
            note.setStatus(it.getStatus())
            notes.add(note)
        }
        if(notes.isEmpty()) return

        // Existing notes are cleared so that the scene holds exactly the current selection.
        scene.notes.clear()
        scene.notes.addAll(notes)

        showProgress("loading...")
        mPresenter.saveScene(scene) {
            hintProgress()
            // The scene is added to the mesh, saved and shown only inside the saveScene callback,
            // after the presenter reports that it is done.
            BaseApplication.getInstance().mesh.scenes.add(scene)
            BaseApplication.getInstance().mesh.saveOrUpdate(mContext())
            mPresenter.updateMeshInfo(BaseApplication.getInstance().mesh)
            mAdapter.setNewInstance(sceneBySort(BaseApplication.getInstance().mesh))
        }
    }
}
