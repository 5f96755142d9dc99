/*
 * Lists the user's work spaces (mesh networks) and lets the user create, open, rename, share and
 * delete them. On first start it asks the presenter for a default work space. On every resume it
 * requests the list, which comes back through onWorkSpaces, replaces the adapter data and may
 * trigger a merge check answered through mergeList. Tapping a row opens MainActivity only if the
 * presenter can set up that mesh. Each row's menu button reuses one popup menu whose entries and
 * callback are overwritten per tap, with different entries for owned and shared work spaces.
 */
package com.teltavo.mesh.lishuai.ui.page

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.chad.library.adapter.base.entity.node.BaseNode
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupPosition
import com.teltavo.mesh.lishuai.R
import com.teltavo.mesh.lishuai.base.BaseActivity
import com.teltavo.mesh.lishuai.entity.WorkSpaceBean
import com.teltavo.mesh.lishuai.entity.mesh.MeshInfo
import com.teltavo.mesh.lishuai.mvp.i.IWokeSpace
import com.teltavo.mesh.lishuai.mvp.p.WorkSpacePresenter
import com.teltavo.mesh.lishuai.ui.page.adapter.WorkSpaceAdapter
import com.teltavo.mesh.lishuai.ui.page.person.LoginActivity
import com.teltavo.mesh.lishuai.ui.popup.PopupInputName
import com.teltavo.mesh.lishuai.ui.popup.PopupMenu
import com.teltavo.mesh.lishuai.ui.popup.PopupMoreMenu
import com.teltavo.mesh.lishuai.util.AccountUtil
import com.teltavo.mesh.lishuai.util.AppUtil
import com.teltavo.mesh.lishuai.util.MeshUtil
import com.teltavo.mesh.lishuai.util.ToastUtil

class WorkSpaceActivity : BaseActivity<IWokeSpace, WorkSpacePresenter>(), IWokeSpace {


    /**
     * Built lazily on first use and then reused, so every later setData or setCallback on mPopMenu
     * replaces what the previous row set.
     */
    private val mAdapter: WorkSpaceAdapter by lazy { WorkSpaceAdapter() }
    private val mPopMenu: PopupMoreMenu by lazy { PopupMoreMenu(mContext()) }
    private val mPopReName: PopupInputName by lazy { PopupInputName(mContext()) }

    override fun setLayoutId(): Int = R.layout.activity_work_space

    override fun initPresenter(): WorkSpacePresenter = WorkSpacePresenter()
    /**
     * Assigned only on first start, from the default work space the presenter creates.
     */
    private var mFirstMesh: MeshInfo? = null
    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        // The flag is reset right after the default is added, so a later launch that sees it
        // cleared adds no second default.
        if (AppUtil.isFirstStart()) {
            mFirstMesh = mPresenter.addWorkSpace("Work Space", 1)
            AppUtil.resetFirstStart()
        }
        mPresenter.getProductList()
        MeshUtil.instance.initEvent()
        findViewById<RecyclerView>(R.id.rvWorkSpace).adapter = mAdapter
        findViewById<ImageView>(R.id.ivAdd).setOnClickListener {
            // next index is one above the highest index among owned work spaces
            var maxIndex = 1
            for (node in mAdapter.data) {
                if (node is WorkSpaceBean) {
                    if (node.isOwner) {
                        // Only owned spaces count, so the result is one above their highest
                        // createIndex, or 1 if none reach 1. With owned indexes 3 and 1 in either
                        // order, maxIndex ends at 4; a null networkJson counts as 0 and never
                        // raises it.
                        if ((node.networkJson?.createIndex ?: 0) >= maxIndex) {
                            maxIndex = (node.networkJson?.createIndex ?: 0) + 1
                        }
                    }
                }
            }
            val title = getString(R.string.create_work_space)
            // The index is zero-padded to two digits: 4 gives "Work Space04", while 100 gives
            // "Work Space100".
            val defName = String.format("Work Space%02d", maxIndex)
            // maxIndex is captured at click time and passed along with whatever name the user
            // confirms.
            XPopup.Builder(mContext())
                .asInputConfirm(
                    title,
                    "",
                    defName,
                    ""
                ) { newName ->
                    mPresenter.addWorkSpace(newName, maxIndex)
                }.show()
        }

        findViewById<ImageView>(R.id.ivMenu).setOnClickListener {
            XPopup.Builder(this)
                .popupPosition(PopupPosition.Left)
                .hasShadowBg(true)
                .asCustom(PopupMenu(mContext()))
                .show()
        }
        mAdapter.setOnItemClickListener { _, _, position ->

            val node = mAdapter.data[position]

            if (node is WorkSpaceBean) {
                // setupMesh reports failure with false, and that case shows a toast instead of
                // leaving this screen.
                val success = mPresenter.setupMesh(node)
                if (success) {
                    ActivityUtils.startActivity(MainActivity::class.java)
                } else {
                    ToastUtil.showShort("Error: WorkSpace is Empty")
                }
            }
        }
        // The child view id must be registered before the child click listener can receive taps on
        // that view.
        mAdapter.addChildClickViewIds(R.id.ivShowMenu)
        mAdapter.setOnItemChildClickListener { _, view, position ->
            val node = mAdapter.data[position]
            if (view.id == R.id.ivShowMenu && node is WorkSpaceBean) {
                val mesh = node.networkJson
                // Copies the row's server id onto its mesh, so the mesh object the menus pass to
                // the presenter carries it.
                mesh?.serverID = node.id
                if (node.isOwner) {
                    showMorePop(node)
                } else {
                    showShareMorePop(node)
                }
            }
        }
    }

    /**
     * Owner menu: the callback index follows the string array's order, with 0 for rename, 1 for
     * share and 2 for delete.
     */
    private fun showMorePop(workSpace: WorkSpaceBean) {
        val mesh = workSpace.networkJson
        mPopMenu.setData(AppUtil.getStringArray(R.array.woke_space_menu).toMutableList())
        mPopMenu.setCallback { index ->
                when (index) {
                    0 -> {
                        // Leaves the callback without opening the rename popup when there is no
                        // mesh or the mesh has no name.
                        val name = mesh?.name ?: return@setCallback
                        mPopReName.setData(name) { value ->
                                mesh?.name = value
                                //更新值
                                val findIndex =
                                    mAdapter.data.indexOfFirst { it is WorkSpaceBean && it.netWorkKey == mesh?.key }
                                // The row is found by comparing its netWorkKey with the mesh key.
                                // If no row matches, the adapter and the presenter are not
                                // updated, but the renamed mesh is still saved locally below.
                                if (findIndex != -1 && mAdapter.data[findIndex] is WorkSpaceBean) {
                                    (mAdapter.data[findIndex] as? WorkSpaceBean)?.networkName =
                                        value
                                    mAdapter.notifyItemChanged(findIndex)
                                    mPresenter.updateMeshInfo(mesh)
                                }
                                mesh?.saveOrUpdate(mContext())
                            }.showPop()
                    }
                    1 -> {
                        if (workSpace.isOwner) {
                            // Sharing needs an account login. Otherwise the user gets a hint and
                            // is sent to LoginActivity.
                            if (AccountUtil.instance
                                    .loginMode() == AccountUtil.LoginMode.AccountLogin
                            ) {
                                ActivityUtils.startActivity(
                                    Intent(
                                        this,
                                        ShareMeshActivity::class.java
                                    ).putExtra("meshId", workSpace.id)
                                )
                            } else {
                                ToastUtil.showShort(R.string.hint_need_login)
                                ActivityUtils.startActivity(LoginActivity::class.java)
                            }
                        } else {
                            ToastUtil.showShort(getString(R.string.hint_share_error_no_owmer))
                        }
                    }
                    2 -> {
                        // The presenter receives the delete request, but this screen drops the row
                        // only when the mesh has fewer than one device. A null mesh or a null
                        // device list counts as zero devices.
                        mPresenter.delMesh(workSpace.id, workSpace.isOwner, mesh)
                        //本地删除
                        if ((mesh?.devices?.size ?: 0) < 1) {
                            val findIndex =
                                mAdapter.data.indexOfFirst { it is WorkSpaceBean && it.netWorkKey == mesh?.key }
                            if (findIndex != -1) {
                                mAdapter.removeAt(findIndex)
                            }
                        }
                    }
                }
            }
        XPopup.Builder(this)
            .asCustom(mPopMenu)
            .show()
    }

    /**
     * Shared-space menu: 0 is rename and 1 is delete. There is no share entry, so delete sits at
     * index 1 here instead of 2.
     */
    private fun showShareMorePop(workSpace: WorkSpaceBean) {
        val mesh = workSpace.networkJson
        mPopMenu.setData(AppUtil.getStringArray(R.array.woke_space_men_share).toMutableList())
        mPopMenu.setCallback { index ->
                when (index) {
                    0 -> {
                        val name = mesh?.name ?: return@setCallback
                        mPopReName.setData(name) { value ->
                                mesh?.name = value
                                //更新值
                                val findIndex =
                                    mAdapter.data.indexOfFirst { it is WorkSpaceBean && it.netWorkKey == mesh?.key }
                                // Rename follows the same path as for owned spaces: update the
                                // mesh, the matching row and the presenter, then save the mesh
                                // locally.
                                if (findIndex != -1 && mAdapter.data[findIndex] is WorkSpaceBean) {
                                    (mAdapter.data[findIndex] as? WorkSpaceBean)?.networkName =
                                        value
                                    mAdapter.notifyItemChanged(findIndex)
                                    mPresenter.updateMeshInfo(mesh)
                                }
                                mesh?.saveOrUpdate(mContext())
                            }.showPop()
                    }
                    1 -> {
                        mPresenter.delMesh(workSpace.id, workSpace.isOwner, mesh)
                        //本地删除
                        if ((mesh?.devices?.size ?: 0) < 1) {
                            val findIndex =
                                mAdapter.data.indexOfFirst { it is WorkSpaceBean && it.netWorkKey == mesh?.key }
                            if (findIndex != -1) {
                                mAdapter.removeAt(findIndex)
                            }
                        }
                    }
                }
            }
        XPopup.Builder(this)
            .asCustom(mPopMenu)
            .show()
    }

    /**
     * Replaces the whole adapter data set with the presenter's list before any merge check runs.
     */
    override fun onWorkSpaces(list: MutableList<BaseNode>) {
        mAdapter.setNewInstance(list)
        // The merge check runs only when AccountUtil reports that a merge is needed. Its result
        // returns through mergeList.
        if (AccountUtil.instance.needMerge()) {
            mPresenter.checkMerge()
        }
    }

    override fun mergeList(list: MutableList<WorkSpaceBean>) {
        // Forwards the work spaces to be merged straight back to the presenter.
        mPresenter.mergeMeshData(list)
    }

    override fun onResume() {
        super.onResume()

        // Requesting the list on every resume makes the screen reload after the user returns from
        // MainActivity, ShareMeshActivity or LoginActivity.
        mPresenter.getWorkSpaces()

    }

}
