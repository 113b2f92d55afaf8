package cn.dallator.app.activities

import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat

import cn.dallator.app.R
import cn.dallator.app.YLBApplication
import cn.dallator.app.base.BaseActivity
import cn.dallator.app.utils.DensityUtils
import cn.dallator.app.utils.PictureSelectUtils
import cn.dallator.app.utils.ToastUtils

class AuthenticationDialogActivity : BaseActivity() {

    //操作类型（1拍照，其他为相册）
    private var todoType = 0
    //待传类型
    var upType:Int = -1
    //提示
    var tips = ""
    //权限
    private val PERMISSIONS = arrayOf("android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")



    override fun getLayoutId(): Int {
        return R.layout.activity_authentication_dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Passing 0, 0 removes the opening animation; finish does the same for closing.
        overridePendingTransition(0, 0)
        //设置屏幕密度适配
        DensityUtils.setDensity(YLBApplication.instance, this)
        super.onCreate(savedInstanceState)
    }

    override fun finish() {
        super.finish()
        // Called right after super.finish() so that the closing animation is suppressed.
        overridePendingTransition(0, 0)
    }

    override fun initListener() {
        findViewById<AppCompatButton>(R.id.btnCamera).setOnClickListener {
            todoType = 1
            checkPermissions()
        }
        findViewById<AppCompatButton>(R.id.btnFromAlbum).setOnClickListener {
            todoType = 2
            checkPermissions()
        }
        findViewById<AppCompatButton>(R.id.btnCancel).setOnClickListener {
            finish()
        }
    }

    /**
     * Back, like btnCancel, finishes without calling setResult, so the caller receives
     * RESULT_CANCELED and no file.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun initView() {
        upType = intent.getIntExtra("upType",-1)
        // finish() does not end this method. With -1 the code below still runs and takes the else
        // branch before the activity closes.
        if(upType == -1)   finish()

        when(upType){
            1 -> {
                findViewById<ImageView>(R.id.ivExampleZZZM).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvTitleTips).text = "在职证明拍摄技巧"
            }
            2 -> {
                findViewById<ImageView>(R.id.ivExampleMP).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvTitleTips).text = "名片拍摄技巧"
            }
            3 -> {
                findViewById<ImageView>(R.id.ivExampleYYZZ).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvTitleTips).text = "营业执照拍摄技巧"
            }
            else -> {
                findViewById<ImageView>(R.id.ivExampleYGGP).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvTitleTips).text = "员工工牌拍摄技巧"
            }
        }

        // Business cards (type 2) get three tips; every other type gets two.
        if(upType != 2) {
            tips =
                "1.请确保公司/职位、姓名信息区域拍摄清晰。<br>" +
                        "2.<font color='#FD6B01'> [材料仅在审核时使用] </font>其他用户不可见。"
            findViewById<TextView>(R.id.tvExampleToUser).text =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Html.fromHtml(tips, Html.FROM_HTML_MODE_LEGACY);
                } else {
                    Html.fromHtml(tips);
                }
        }else{
            tips = "1.须 <font color='#FD6B01'> [手持纸质名片拍摄] </font>确保姓名、公司职位、手机号拍摄清晰、请勿遮挡。<br>" +
                    "2.确定<font color='#FD6B01'> [LOGO] </font>拍摄清晰、请勿遮挡。<br>" +
                    "3.<font color='#FD6B01'> [材料仅在审核时使用] </font>其他用户不可见。"
            findViewById<TextView>(R.id.tvExampleToUser).text =
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    Html.fromHtml(tips,Html.FROM_HTML_MODE_LEGACY);
                }else{
                    Html.fromHtml(tips);
                }

        }

    }

    //判断权限集合
    fun checkPermissions() {

        // Marshmallow+ 才需要动态请求权限
        if (Build.VERSION.SDK_INT > 22) {
            // The loop stops at the first permission that is not granted. One missing permission
            // is enough to send the whole array to PermissionsActivity.
            var needPermission = false
            for (permission in PERMISSIONS) {
                if (ContextCompat.checkSelfPermission(
                        baseContext,
                        permission
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    needPermission = true
                    break
                }
            }
            // 开启权限动态请求
            if (needPermission) {
                val permissionsIntent = Intent(this, PermissionsActivity::class.java)
                permissionsIntent.putExtra("key_permission_array", PERMISSIONS)
                permissionsIntent.putExtra("orientation_landscape", true)
                startActivityForResult(permissionsIntent, 4)
                return
            }
            todo()
        } else {
            todo()
        }
    }

    // 处理需要的结果
    @Override
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // For the permission request, result 2 goes on to the picker and result 3 shows a failure
        // toast. Any other result code is ignored, and the dialog stays open.
        if (requestCode == 4) {
            when (resultCode) {
                2 -> todo()
                3 -> {
                    ToastUtils.showCustomToast("权限申请失败!")
                }
            }
        } else {
            // Any other request code is treated as the picker's answer, and -1 is RESULT_OK. The
            // returned path is passed on only when it is non-empty. For example, a cancelled
            // capture returns a code other than -1, so the dialog stays open for another try.
            if (resultCode == -1) {
                val file = PictureSelectUtils.onActivityResult(
                    this,
                    requestCode,
                    resultCode,
                    data,
                    false,
                    0,
                    0,
                    0,
                    0
                )
                if (!TextUtils.isEmpty(file)) {
                    toStep(file)
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    //实现自己的操作
    private fun todo() {
        if (todoType == 1) { // 拍照方式选择
            PictureSelectUtils.getByCamera(this)
        } else { // 相册选择
            PictureSelectUtils.getByAlbum(this)
        }
    }

    //完事后，页面回调
    private fun toStep(filePath: String) {
        val intent = Intent()
        // The path goes back under the key "file". setResult runs before finish so that the caller
        // receives it.
        intent.putExtra("file", filePath)
        setResult(RESULT_OK, intent)
        finish()
    }
}
