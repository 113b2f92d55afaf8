/*
 * Full-screen scanner activity for one-dimensional barcodes. initView sets up the ScannerView with
 * a custom viewfinder, both decoder engines, QR off, barcode on, and a callback that returns the
 * first accepted result to the caller. The back button and the back key simply close the screen,
 * and the flash button toggles the torch. onResume and onPause pass the activity lifecycle on to
 * the scanner view.
 */
package cn.dallator.app.activities

import android.content.Intent
import android.os.Bundle
import android.widget.ImageButton

import cn.dallator.app.R
import cn.dallator.app.base.BaseActivity
import cn.dallator.app.utils.StatusBarUtil
import cn.dallator.app.widget.BarCodeViewFinder

import com.shouzhong.scanner.Callback
import com.shouzhong.scanner.Result
import com.shouzhong.scanner.ScannerView

class BarCodeActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_barcode
    }

    override fun initView() {
        StatusBarUtil.setTransparent(this)
        findViewById<ScannerView>(R.id.scannerView).setViewFinder( BarCodeViewFinder(this))
        findViewById<ScannerView>(R.id.scannerView).setSaveBmp(false)
        findViewById<ScannerView>(R.id.scannerView).setEnableZBar(true)
        findViewById<ScannerView>(R.id.scannerView).setEnableZXing(true)
        // The ZBar and ZXing engines are both on while QR decoding is off, so only barcode formats
        // are decoded.
        findViewById<ScannerView>(R.id.scannerView).setEnableQrcode(false)
        findViewById<ScannerView>(R.id.scannerView).setEnableBarcode(true)
        findViewById<ScannerView>(R.id.scannerView).setCallback(object : Callback {
            // Null results, empty data and results whose type is not 0 are ignored, and scanning
            // goes on.
            override fun result(result: Result?) {
                if(result != null){
                    if(result.data != null && result.data.isNotEmpty()){
                        // 仅处理条形码结果
                        if(result.type == 0){
                            //得到结果
                            findViewById<ScannerView>(R.id.scannerView).restartPreviewAfterDelay(2000)
                            val intent = Intent()
                            intent.putExtra("result", result.data)
                            // The scanned text goes back under "result" with RESULT_OK, and the
                            // activity closes after the first accepted scan.
                            setResult(RESULT_OK, intent)
                            finish()

                        }
                    }
                }
            }
        })
    }

    override fun initListener() {
        findViewById<ImageButton>(R.id.imgBack).setOnClickListener{
            finish()
        }

        findViewById<ImageButton>(R.id.imageFlashLight).setOnClickListener{
            findViewById<ScannerView>(R.id.scannerView).toggleFlash()
        }
    }

    override fun onResume() {
        super.onResume()
        // The scanner view is told of resume and pause so that it starts and stops along with the
        // activity.
        findViewById<ScannerView>(R.id.scannerView).onResume()
    }

    override fun onPause() {
        super.onPause()
        findViewById<ScannerView>(R.id.scannerView).onPause()
    }

    /**
     * Back closes without a result, so the caller gets RESULT_CANCELED.
     */
    override fun onBackPressed() {
        finish()
    }
}
