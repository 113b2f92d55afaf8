/*
 * Lets the user type or scan a parcel tracking number and then opens a web search for it. Tapping
 * lineScanNumber asks for camera permission and then starts BarCodeActivity for a result under
 * request code 2002. onActivityResult writes the returned "result" extra into etOrderNumber.
 * btnDone then reads that field and passes a search URL containing the encoded number to
 * WebViewActivity.
 */
package cn.dallator.app.activities

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri

import cn.dallator.app.R
import cn.dallator.app.base.BaseActivity
import cn.dallator.app.utils.ToastUtils

import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions

import kotlinx.android.synthetic.main.activity_logistics_query.*

/**
 *
 * 物流查询界面
 */
class LogisticsQueryActivity:BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_logistics_query
    }

    override fun initListener() {
        lineScanNumber.setOnClickListener {
            XXPermissions.with(this).permission(Manifest.permission.CAMERA).request(object : OnPermissionCallback{
                override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
                    // Scanning starts only when every requested permission is granted; a partial
                    // grant shows the same toast as a denial.
                    if (all){
                        startActivityForResult(Intent(this@LogisticsQueryActivity,BarCodeActivity::class.java),2002)
                    }else{
                        ToastUtils.showCustomToast("扫描录入必须打开相机权限，请手动开启！")
                    }
                }

                override fun onDenied(permissions: MutableList<String>?, never: Boolean) {
                    ToastUtils.showCustomToast("扫描录入必须打开相机权限，请手动开启！")
                }

            })
        }
        btnDone.setOnClickListener {
            var content=etOrderNumber.text.toString()
            if (content.isEmpty()) {
                ToastUtils.showCustomToast("请输入快递编号后进行查询")

            }else{
                val intent=Intent(this,WebViewActivity::class.java)
                // Uri.encode escapes the number, so spaces or symbols in it cannot break the query
                // string.
                intent.putExtra("url","https://m.baidu.com/from=844b/s?word=${Uri.encode(etOrderNumber.text.toString())}")
                intent.putExtra("title", "物流查询")
                startActivity(intent)
            }
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful scan that returns data fills the field; a cancelled scan or another
        // request code leaves the text unchanged.
        if(requestCode==2002&&data!=null&&resultCode ==Activity.RESULT_OK) {
            data?.apply {
                etOrderNumber.setText(getStringExtra("result"))
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
