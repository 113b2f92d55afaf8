/*
 * Shows the user's QR card. requestData loads the brand name, company and mobile number into text
 * views and turns the qrcode string into a square bitmap. The title bar's second right button
 * saves the card as an image. The path runs from requestPermissions through checkPermissions,
 * which saves at once when the storage permissions are granted. Otherwise it asks for them with
 * request code 12, and onRequestPermissionsResult then saves. The save draws whatever qrLayout
 * shows at that moment. Before the QR request finishes, that is the empty layout.
 */
package cn.dallator.app.fragment

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import cn.dallator.app.R
import cn.dallator.app.base.BaseFragment
import cn.dallator.app.utils.FileUtils
import cn.dallator.app.utils.QRCodeUtil
import cn.dallator.app.utils.ToastUtils
import cn.dallator.app.widget.CommonTitleView

import com.dalvovex.networkapi.api.ApiException
import com.dalvovex.networkapi.api.ApiManager
import com.dalvovex.networkapi.api.ApiSubscriber
import com.dalvovex.networkapi.api.apiutils.SchedulersUtil
import com.dalvovex.networkapi.api.base.BaseResponse
import com.dalvovex.networkapi.api.model.CommonModel

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class MineQRCodeFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_mine_qr_code
    }

    override fun initView() {
    }

    override fun requestData() {
        // The Disposable goes into the single disposable field inherited from BaseFragment, not
        // into a list.
        ApiManager.getInstance().requestUserQR()
            .compose(SchedulersUtil.applyApiSchedulers())
            .subscribe(object : ApiSubscriber<BaseResponse<CommonModel>>() {
                override fun onFailure(t: ApiException?) {
                    // A failure only dismisses the loading popup. No message is shown.
                    loadingPopupWindows?.dismissPopupWindows()
                }

                override fun onSubscribe(d: Disposable) {
                    disposable = d
                }

                override fun onSuccess(t: BaseResponse<CommonModel>) {
                    // When data is null, none of the views are changed.
                    t.data?.let {
                        requireView().findViewById<TextView>(R.id.ivMyQrCodeName).text = it.brandName

                        requireView().findViewById<TextView>(R.id.ivMyQrCodeCom).text = it.company

                        requireView().findViewById<TextView>(R.id.ivMyQrCodeTel).text = it.mobile
                        //生成二维码
                        val qrUrl = it.qrcode
                        if (qrUrl != null) {
                            // Width and height both come from dip_286, so the bitmap is a square
                            // of that many pixels on each side.
                            val bitmap = QRCodeUtil.createQRCodeBitmap(
                                qrUrl,
                                resources.getDimensionPixelSize(R.dimen.dip_286),
                                resources.getDimensionPixelSize(R.dimen.dip_286)
                            )
                            requireView().findViewById<ImageView>(R.id.ivMyQrCode).setImageBitmap(bitmap)
                        }
                    }
                }

                override fun onNetWorkError() {
                    ToastUtils.showToastShot("请检查网络")
                }
            })
    }

    /**
     * 生成二维码
     */
    private fun createQRCode(qrUrl: String) {
        // The QR image is built on the computation scheduler. It then switches to the main thread,
        // because the ImageView can only be updated there.
        Observable.just(qrUrl)
            .observeOn(Schedulers.computation())
            .map {
                return@map QRCodeUtil.createQRCode(it, resources.getDimensionPixelSize(R.dimen.dip_286))
            }.observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (it != null) {
                    requireView().findViewById<ImageView>(R.id.ivMyQrCode).setImageBitmap(it)
                }
            }
    }

    override fun initListener() {
        //保存
        requireView().findViewById<CommonTitleView>(R.id.commonTitleView).setRight2Click {
            requestPermissions()
        }
    }

    private fun saveMineQrCodeToLocal() {
        //保存
        saveBitmap()
        Toast.makeText(activity, "保存成功", Toast.LENGTH_SHORT).show()
    }

    /**
     * Both the read and the write permission must be granted before anything is saved.
     */
    private val permissions = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    private fun requestPermissions() {
        // Runtime permission prompts exist from API 23. Below that, permissions are granted at
        // install time, so the card is saved directly.
        if (Build.VERSION.SDK_INT >= 23) {
            //版本过高，需动态申请权限
            if (checkPermissions()) {
                saveMineQrCodeToLocal()
            }
        } else {
            //版本过低，直接保存
            saveMineQrCodeToLocal()
        }
    }

    private fun checkPermissions(): Boolean {
        val permissionList = ArrayList<String>()
        for (i in permissions.indices) {
            // Only the number of missing permissions is used; the list itself is never passed on.
            if (ContextCompat.checkSelfPermission(activity!!, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permissions[i])
            }
        }
        if (permissionList.size > 0) {
            //存在未授权的权限，申请权限
            requestPermissions(permissions, 12)
            return false
        }
        return true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 12) {
            // Reads grantResults instead of requesting again. If any is denied, nothing is saved
            // and no message is shown.
            if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                saveMineQrCodeToLocal()
            }
        }
    }
    private fun saveBitmap(){
        requireView().findViewById<RelativeLayout>(R.id.qrLayout).apply {
            // The drawing cache must be on for buildDrawingCache to produce the bitmap read below.
            isDrawingCacheEnabled=true
        }
        // Measuring with UNSPECIFIED on both axes lets qrLayout take its full content size. Laying
        // it out from 0,0 at that size makes the captured bitmap match that size.
        requireView().findViewById<RelativeLayout>(R.id.qrLayout).measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED))
        requireView().findViewById<RelativeLayout>(R.id.qrLayout).layout(0,0,requireView().findViewById<RelativeLayout>(R.id.qrLayout).measuredWidth,requireView().findViewById<RelativeLayout>(R.id.qrLayout).measuredHeight)
        requireView().findViewById<RelativeLayout>(R.id.qrLayout).buildDrawingCache()
        // The cache is copied because turning it off on the next line drops the cached bitmap.
        val shareBitmap = Bitmap.createBitmap(requireView().findViewById<RelativeLayout>(R.id.qrLayout).drawingCache)
        requireView().findViewById<RelativeLayout>(R.id.qrLayout).isDrawingCacheEnabled=false
        // Gravity is set after the capture, so it only affects later drawing, not the saved image.
        requireView().findViewById<RelativeLayout>(R.id.qrLayout).gravity=Gravity.CENTER
        // The file name is the app name followed by a fixed suffix. FileUtils decides where the
        // file is written.
        FileUtils.getInstance().saveBitmap(shareBitmap,"${getString(R.string.app_name)}_我的名片")
    }
}
