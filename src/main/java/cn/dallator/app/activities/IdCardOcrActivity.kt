/*
 * Runs a full-screen camera scanner for one side of an ID card and returns what it reads to the
 * caller. The "ocrType" extra picks the side: 0 is the portrait side, and any other value shows
 * the emblem-side image and title. The scanner callback accepts a result only when its type
 * matches that side. A match is returned as RESULT_OK with the data and image path before the
 * screen closes, and a mismatch shows a toast. The screen registers with ActivityManager on
 * create, deregisters on destroy, and forwards resume and pause to the scanner.
 */
package cn.dallator.app.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import cn.addapp.pickers.util.ScreenUtils
import cn.dallator.app.R
import cn.dallator.app.utils.ActivityManager
import cn.dallator.app.utils.ToastUtils
import cn.dallator.app.widget.IdCardViewFinder
import com.shouzhong.scanner.Callback
import com.shouzhong.scanner.Result
import com.shouzhong.scanner.ScannerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class IdCardOcrActivity : AppCompatActivity() {

    var orcType = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature must run before setContentView, so the order of these calls
        // matters.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_ocr_idcard)
        ActivityManager.create(this)
        initView()
    }

    private fun initView() {
        // A missing extra defaults to 1, the emblem side. This differs from the field's initial 0.
        orcType = intent.getIntExtra("ocrType", 1)
        this.findViewById<ImageButton>(R.id.imgBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                this@IdCardOcrActivity.finish()
            }
        })
        findViewById<ImageView>(R.id.ivIdCardShow).setImageResource(
                if (orcType == 0)
                    R.mipmap.bg_auth_idcard_fount
                else
                    R.mipmap.bg_auth_idcard_back)

        findViewById<TextView>(R.id.tvTitle).text = if (orcType == 0)
            "扫描身份证人像面"
        else
            "扫描身份证国徽面"

        val screenWidth = ScreenUtils.widthPixels(this)
        // The preview image is 56% of the screen width with a 0.633 aspect ratio; on a 1080 px
        // screen the width is 604 px and the height is 382 px.
        val ivW = (0.56F * screenWidth).toInt()

        (findViewById<ImageView>(R.id.ivIdCardShow).layoutParams as RelativeLayout.LayoutParams)
                .apply {
                    width = ivW
                    height = (ivW * 0.633F).toInt()

                }.let {
                    findViewById<ImageView>(R.id.ivIdCardShow).layoutParams = it
                }



        // The finder, bitmap saving and both ID-card modes are configured before the callback is
        // registered.
        findViewById<ScannerView>(R.id.scannerView).setViewFinder(IdCardViewFinder(this))
        findViewById<ScannerView>(R.id.scannerView).setSaveBmp(true)
        findViewById<ScannerView>(R.id.scannerView).setEnableIdCard(true)
        findViewById<ScannerView>(R.id.scannerView).setEnableIdCard2(true)
        findViewById<ScannerView>(R.id.scannerView).setCallback(object : Callback {
            override fun result(result: Result?) {
                // A preview restart after 2000 ms is queued on every callback, including a
                // matching result that is about to finish the screen.
                findViewById<ScannerView>(R.id.scannerView).restartPreviewAfterDelay(2000)
                result?.let { result ->
                    Intent().run {
                        // Scanner type 1 pairs only with ocrType 0, and type 2 only with ocrType
                        // 1. Any other ocrType value never matches and always ends in the toast.
                        if (result.type == 1 && orcType == 0) {
                            putExtra("result", result.data)
                            putExtra("imgPath", result.path)
                            setResult(Activity.RESULT_OK, this)
                            finish()
                        } else if (result.type == 2 && orcType == 1) {
                            putExtra("result", result.data)
                            putExtra("imgPath", result.path)
                            setResult(Activity.RESULT_OK, this)
                            finish()
                        } else {
                            // The toast goes through the main dispatcher, so it runs on the UI
                            // thread whichever thread delivers the callback.
                            GlobalScope.launch(Dispatchers.Main) {
                                ToastUtils.showCustomToast("未识别到身份证信息，请重新尝试")
                            }
                        }
                    }

                }
            }

        })
    }


    override fun onResume() {
        super.onResume()
        findViewById<ScannerView>(R.id.scannerView).onResume()

    }

    override fun onPause() {
        super.onPause()
        findViewById<ScannerView>(R.id.scannerView).onPause()
    }

    /**
     * Back closes the screen directly, without a result and without calling super.
     */
    override fun onBackPressed() {
        this.finish()
    }

    override fun finish() {
        super.finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // This matches the ActivityManager.create call in onCreate, so the activity leaves that
        // registry when it is destroyed.
        ActivityManager.finishActivity(this)
    }
}
