/*
 * Edits one mesh scene. When the arguments hold a "scene", it sends that scene to the mesh, lists
 * the member devices it can find and keeps a copy of the old notes; otherwise it starts with an
 * empty list. The user adds devices through a popup and can check, switch, control or configure
 * each row. Saving turns every listed device's current state into notes, replaces the scene's
 * notes, asks the presenter to save, then persists the mesh. On an update it also sends a removal
 * command to each device dropped since the page opened, then returns to the previous page.
 */
package com.teltavo.mesh.lishuai.ui.page

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lxj.xpopup.XPopup
import com.teltavo.mesh.lishuai.R
import com.teltavo.mesh.lishuai.base.BaseApplication
import com.teltavo.mesh.lishuai.base.BaseMeshFragment
import com.teltavo.mesh.lishuai.entity.LSSceneBean
import com.teltavo.mesh.lishuai.entity.SceneNoteBean
import com.teltavo.mesh.lishuai.entity.mesh.NodeInfo
import com.teltavo.mesh.lishuai.mvp.i.IDevList
import com.teltavo.mesh.lishuai.mvp.p.DevListPresenter
import com.teltavo.mesh.lishuai.ui.page.adapter.SceneDevAdapter
import com.teltavo.mesh.lishuai.ui.popup.PopupAddDev
import com.teltavo.mesh.lishuai.ui.popup.PopupDevMoreDev
import com.teltavo.mesh.lishuai.ui.popup.PopupDmxSetDev
import com.teltavo.mesh.lishuai.ui.popup.PopupFanSetDev
import com.teltavo.mesh.lishuai.ui.widget.LightView
import com.teltavo.mesh.lishuai.util.MeshUtil

@SuppressLint("SetTextI18n")
class SceneEditFragment: BaseMeshFragment<IDevList, DevListPresenter>(), IDevList {

     override fun setLayoutId() = R.layout.fragment_scene_info

     override fun initPresenter() = DevListPresenter()

     /**
      * Null means a new scene: Save first asks for a name and creates the scene, while a non-null
      * value makes Save update it.
      */
     private var mScene: LSSceneBean? = null
     val mDevAdapter = SceneDevAdapter()

     override fun initLayoutAfter(savedInstanceState: Bundle?) {
          (activity as MainActivity).setRefreshBtn(false)
          // Save As is usable only when an existing scene was passed in.
          view!!.findViewById<TextView>(R.id.btnSaveAs).isEnabled = false

          if (arguments?.containsKey("scene") == true) {
               view!!.findViewById<TextView>(R.id.btnSaveAs).isEnabled = true

               // The forced cast requires the argument to be an LSSceneBean.
               mScene = arguments?.getSerializable("scene") as LSSceneBean
               mPresenter.sendScene(mScene!!)

               view!!.findViewById<TextView>(R.id.tvName).text = "${mScene?.name ?: ""}"
               view!!.findViewById<TextView>(R.id.btnSave).text = getString(R.string.update_scene)

               val newList: MutableList<NodeInfo> = mutableListOf()
               // Only notes of type 0 become rows, matched by address; a note with no matching
               // mesh device is left out, so the next save drops it from the scene.
               mScene?.notes?.forEach { sceneNote ->
                    if (sceneNote.type == 0) {
                         val dev =
                              BaseApplication.getInstance().mesh.devices.find { it.adr == sceneNote.addr }
                         if (dev != null) {
                              newList.add(dev)
                         }
                    }
               }
               mDevAdapter.setNewInstance(newList)
               // Holds every original note, whatever its type, so saveScene can tell which
               // addresses were removed from the scene.
               mScene?.notes?.let { mOldNotes.addAll(it) }
          }

          view!!.findViewById<ImageView>(R.id.ivBack).setOnClickListener {
               fragmentManager?.popBackStack()
               (activity as MainActivity).setRefreshBtn(true)
          }

          view!!.findViewById<RecyclerView>(R.id.rvDev).adapter = mDevAdapter
          // Child clicks are delivered only for these four view ids.
          mDevAdapter.addChildClickViewIds(R.id.ivSwitch, R.id.imgViewCheck, R.id.ivMore, R.id.containerTop)
          mDevAdapter.setOnItemChildClickListener { adapter, view, position ->
               val device = mDevAdapter.getItem(position)

               when (view.id) {
                    R.id.imgViewCheck -> {
                         // toggles whether the device is checked
                         val checked = mDevAdapter.checkList.find { it == device }
                         if (checked != null) {
                              mDevAdapter.checkList.remove(device)
                         } else {
                              mDevAdapter.checkList.add(device)
                         }
                         mDevAdapter.notifyItemChanged(position)
                    }

                    R.id.containerTop -> {
                         // The global control device and its product are set before switching to
                         // the control page, which reads them.
                         BaseApplication.getInstance().control = device
                         BaseApplication.getInstance().mControlProduct = device.product
                         (activity as? MainActivity)?.apply {
                              changeToControl(false)
                         }
                    }

                    R.id.ivMore -> {
                         showMorePopup(device)
                    }

                    R.id.ivSwitch -> {
                         mPresenter.sendOnOff(device, 1)

                         // The find animation runs only when the clicked child is a LightView.
                         if (view is LightView) {
                              view.startFind()
                         }
                    }
                    else -> {}
               }
          }

          view!!.findViewById<TextView>(R.id.btnSave).setOnClickListener {
               if (mScene == null) {
                    // No scene exists yet, and none is created until a name is confirmed. The new
                    // scene is added to the mesh's scene list before saving, so it stays there
                    // even if saveScene returns early.
                    XPopup.Builder(mContext()).asInputConfirm(getString(R.string.save_scene), "", "") {
                         mScene = LSSceneBean(MeshUtil.instance.getNextSceneIndex(), 0).apply {
                              this.name = it
                         }
                         BaseApplication.getInstance().mesh.scenes.add(mScene!!)
                         saveScene(false)
                    }.show()
               } else {
                    saveScene(true)
               }
          }

          view!!.findViewById<TextView>(R.id.btnSaveAs).setOnClickListener {
               // Always creates a new scene with the next index, even while editing, and leaves
               // the original unchanged. Because mScene now points to the copy, a later Save
               // updates the copy, and isUpdate is false, so no removal commands are sent.
               XPopup.Builder(mContext()).asInputConfirm(getString(R.string.save_scene), "", "") {
                    mScene = LSSceneBean(MeshUtil.instance.getNextSceneIndex(), 0).apply {
                         this.name = it
                    }
                    BaseApplication.getInstance().mesh.scenes.add(mScene!!)
                    saveScene(false)
               }.show()
          }

          view!!.findViewById<ImageView>(R.id.btnAdd).setOnClickListener {
               // The offered devices are those whose meshAddress is not already in the list, so
               // the same device cannot be added twice.
               val oldDevs = BaseApplication.getInstance().mesh.devices?.filter {
                    mDevAdapter.data.none { dev -> dev.meshAddress == it.meshAddress }
               }?.toMutableList()
               mPopAddDev.setList(oldDevs ?: mutableListOf())
               mPopAddDev.setCallback {
                    mDevAdapter.addData(it)
               }
               XPopup.Builder(mContext()).asCustom(mPopAddDev).show()
          }
     }

     /**
      * Popups are created on first use and reused; their callbacks are set again before each show,
      * so each callback acts on the current device.
      */
     private val mPopMore by lazy {  PopupDevMoreDev(mContext()) }
     private val mPopFan by lazy { PopupFanSetDev(mContext()) }
     private val mPopDMX by lazy { PopupDmxSetDev(mContext()) }
     private val mPopAddDev by lazy { PopupAddDev(mContext()) }
     private val mOldNotes: MutableList<SceneNoteBean> = mutableListOf()

     /**
      * isUpdate selects whether devices missing from the old notes are sent a removal command
      * after the save succeeds.
      */
     private fun saveScene(isUpdate: Boolean) {
          val newSceneNotes: MutableList<SceneNoteBean> = mutableListOf()
          // Each note copies the device's address, control model, effect type and status at the
          // moment of saving.
          mDevAdapter.data.forEach { dev ->
               val newBean = SceneNoteBean(dev.adr).apply {
                    controlModel = dev.controlModel
                    effectType = dev.effectType
                    setStatus(dev.getStatus())
               }
               newSceneNotes.add(newBean)
          }
          // An empty device list aborts silently, with no save and no message.
          if (newSceneNotes.isEmpty()) return


          // The scene's notes are replaced wholesale, so list order and contents fully define the
          // scene.
          mScene?.let { scene ->
               scene.notes.clear()
               scene.notes.addAll(newSceneNotes)

               showProgress("loading...")
               // Everything after this point runs only in the presenter's completion callback, so
               // the mesh is persisted after the scene save finishes.
               mPresenter.saveScene(scene) {
                    hintProgress()
                    BaseApplication.getInstance().mesh.saveOrUpdate(mContext())
                    mPresenter.updateMeshInfo(BaseApplication.getInstance().mesh)
                    showToast(mContext().getString(R.string.create_success))

                    if (isUpdate) {
                         // Example: old note addresses 1, 2 and 3 with new addresses 1 and 3 give
                         // a removal list of 2, so sendEditScene(node2, scene.index, 0) runs. An
                         // address with no mesh device is skipped.
                         val toRemoveNote = mOldNotes.filter { old -> newSceneNotes.none {
                              it.addr == old.addr }
                         }
                         toRemoveNote.forEach {
                              val node = BaseApplication.getInstance().mesh.devices.find { dev -> dev.adr == it.addr }
                              if (node != null) {
                                   mPresenter.sendEditScene(node, scene.index, 0)
                              }
                         }
                    }
                    // Back to the My Scene page below (it rebuilds its list). If the fragment is
                    // detached, no page switch happens. The scene is already saved by then.
                    fragmentManager?.popBackStack()
               }
          }
     }

     private fun showMorePopup(deviceBean: NodeInfo) {
          // The callback's own device argument is ignored; every action uses the captured
          // deviceBean.
          mPopMore.setCallback { dev, option ->
               when (option) {
                    PopupDevMoreDev.Option.DMXSet -> showDmxSet(deviceBean)
                    // Sends the device's current fan state unchanged.
                    PopupDevMoreDev.Option.FanOnOff -> mPresenter.sendFan(deviceBean, deviceBean.fan)
                    PopupDevMoreDev.Option.FanSet -> showFanSet(deviceBean)
                    PopupDevMoreDev.Option.Rename -> {
                         XPopup.Builder(mContext()).asInputConfirm(getString(R.string.rename), "", deviceBean.showName()) {
                              deviceBean.deviceName = it
                              // Only redraws the row if the device is still in this list, then
                              // persists the new name with the mesh.
                              mDevAdapter.data.indexOf(deviceBean).let {  index ->
                                   if (index != -1) {
                                        mDevAdapter.notifyItemChanged(index)
                                   }
                              }
                              BaseApplication.getInstance().mesh.saveOrUpdate(mContext())
                         }.show()
                    }
                    PopupDevMoreDev.Option.Delete -> {
                         // Removes the device only from this list; the scene changes at the next
                         // save, which on an update also sends the device a removal command.
                         mDevAdapter.remove(deviceBean)
                    }
                    else -> {}
               }
          }

          mPopMore.setDev(deviceBean)
          XPopup.Builder(mContext()).asCustom(mPopMore).show()
     }

     fun showDmxSet(device: NodeInfo) {
          // The popup starts from the device's current DMX settings, and the chosen value is sent
          // at once.
          mPopDMX.setData(device.dmxSet)
          mPopDMX.setCallback {
               mPresenter.sendDMX(device, it)
          }
          XPopup.Builder(mContext()).asCustom(mPopDMX).show()
     }


     fun showFanSet(device: NodeInfo) {
          // The new level is written into the device's fan object before sending, so the device
          // keeps the value the user chose.
          mPopFan.setCallback { _, level ->
               device.fan.level = level
               mPresenter.sendFan(device, device.fan)
          }
          XPopup.Builder(mContext()).asCustom(mPopFan).show()
     }


}
