/*
 * Shows a QR code for sharing one mesh. The mesh id from the intent is wrapped in a ShareMeshInfo
 * and given to the presenter. Once putQRCodeSuccess is called, the same object is turned into
 * JSON, encoded into a bitmap off the main thread and shown in imgQRCode. The scanning screen
 * parses such text back into a ShareMeshInfo.
 */
package com.teltavo.mesh.lishuai.ui.page

import android.graphics.Bitmap
import android.os.Bundle
import androidx.core.content.ContextCompat
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder
import com.blankj.utilcode.util.GsonUtils
import com.teltavo.mesh.lishuai.R
import com.teltavo.mesh.lishuai.base.BaseActivity
import com.teltavo.mesh.lishuai.entity.ShareMeshInfo
import com.teltavo.mesh.lishuai.mvp.i.IShare
import com.teltavo.mesh.lishuai.mvp.p.SharePresenter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_share_mesh.*

class ShareMeshActivity : BaseActivity<IShare, SharePresenter>(), IShare {

    private lateinit var shareInfo:ShareMeshInfo

    override fun initPresenter(): SharePresenter {
       return SharePresenter()
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_share_mesh
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        btnBack.setOnClickListener { finish() }
        // A missing extra yields -1, which is still wrapped and sent to the presenter.
        val meshId = intent.getIntExtra("meshId", -1)
        shareInfo = ShareMeshInfo(meshId)
        mPresenter.putShareInfo(shareInfo)

    }

    // Encoding runs on the io scheduler and the bitmap is set on the main thread; the subscription
    // is kept so onDestroy can dispose it if the activity closes first.
    private fun createQR(content: String) {
        val observable = Observable.create<Bitmap> {
            var size = resources.getDimensionPixelSize(R.dimen.px_300)
            // Encodes at the px_300 dimension size, with yellow modules on a white background and
            // no logo.
            val bitmap = QRCodeEncoder.syncEncodeQRCode(
                content, size,
                ContextCompat.getColor(this, R.color.colorYellow),
                ContextCompat.getColor(this, R.color.white),
                null
            )
            it.onNext(bitmap)
            it.onComplete()

        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {

            }
            .doOnNext {

                if (it != null) {

                    imgQRCode.setImageBitmap(it)
                }

            }
        mQRDisposable = observable.subscribe()
    }

    private var mQRDisposable: Disposable? = null

    override fun onDestroy() {
        mQRDisposable?.dispose()
        super.onDestroy()
    }


    // Relies on shareInfo having been set in initLayoutAfter before the presenter calls back.
    override fun putQRCodeSuccess() {
        val json = GsonUtils.toJson(shareInfo)
        createQR(json)
    }

}
