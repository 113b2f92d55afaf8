/*
 * Shows an update prompt built from the launching intent's version name and notes, then downloads
 * and installs a new APK when the user agrees. The update button asks for storage permissions,
 * swaps the buttons for a progress row and calls downloadApk. downloadApk streams the file on a
 * background thread into the app's Downloads directory and reports each step by sending codes to
 * mHandler. The handler runs on the main thread, updates the views and, on finish, asks for
 * permissions again before calling installApk, which passes the file to openFile for the system
 * installer. mSavePath and fileName tie the download to the install, so installApk only finds the
 * file after downloadApk has set mSavePath.
 */
package cn.dallator.app.activities

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.FileProvider

import cn.dallator.app.R
import cn.dallator.app.YLBApplication
import cn.dallator.app.base.BaseActivity
import cn.dallator.app.utils.DensityUtils
import cn.dallator.app.utils.StatusBarUtil
import cn.dallator.app.utils.ToastUtils

import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions

import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class UpdateAppActivity : BaseActivity() {

    /**
     * Total size from the response's Content-Length, set once the connection opens; progress
     * percentages are computed against it.
     */
    private var length: Long = 0
    /**
     * Written by the download thread and read by the handler each time a DOWNLOADING message runs.
     */
    var mProgress: Int = 0
    /**
     * Stays null until downloadApk runs, and installApk builds its path from it.
     */
    private var mSavePath: String? = null
    /**
     * Computed once per activity instance, so download and install refer to the same file name.
     */
    private val fileName = "tribe${System.currentTimeMillis()}.apk"
    /**
     * Message codes for mHandler; any other code falls to the generic error branch.
     */
    val DOWNLOADING = 1
    val DOWNLOAD_FINISH = 2
    val DOWNLOAD_FAILURE = 3
    var downloadUrl = ""
    var content = ""
    var versionName = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_update_app
    }

    override fun initView() {
        StatusBarUtil.setTransparent(this)

        // The caller must supply the extras url, content and versionName.
        downloadUrl = intent.getStringExtra("url")
        content = intent.getStringExtra("content")
        versionName = intent.getStringExtra("versionName")

        findViewById<TextView>(R.id.tvUpdateTitle).text = "发现新版本 ($versionName)"
        findViewById<TextView>(R.id.tvUpdateContent).text = content
        // Lets long release notes scroll inside the text view.
        findViewById<TextView>(R.id.tvUpdateContent)
            .movementMethod = ScrollingMovementMethod.getInstance()
    }

    override fun initListener() {
        findViewById<TextView>(R.id.tvBtnCancle).setOnClickListener { finish() }

        findViewById<TextView>(R.id.tvBtnUpdate).setOnClickListener {
            // Both storage permissions are requested before any download; a partial grant gets the
            // same toast as a denial.
            XXPermissions.with(this@UpdateAppActivity).permission(
                    Permission.WRITE_EXTERNAL_STORAGE
            ).permission(
                    Permission.READ_EXTERNAL_STORAGE
            ).request(object : OnPermissionCallback {
                override fun onGranted(
                        permissions: MutableList<String>,
                        all: Boolean
                ) {
                    if (all) {
                        // Hiding both buttons while the download runs stops a second tap from
                        // starting another download thread.
                        findViewById<TextView>(R.id.tvBtnUpdate).visibility = View.GONE
                        findViewById<TextView>(R.id.tvBtnCancle).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.lineUpdateProgress).visibility = View.VISIBLE
                        downloadApk()
                    } else {
                        ToastUtils.showCustomToast("未打开文件操作权限，无法下载最新应用!")
                    }
                }

                override fun onDenied(
                        permissions: MutableList<String>,
                        never: Boolean
                ) {
                    ToastUtils.showCustomToast("未打开文件操作权限，无法下载最新应用!")
                }
            })
        }
    }

    /**
     * The handler is built while the activity is constructed on the main thread, so
     * Handler(Callback) binds to the main looper. Messages sent from the download thread therefore
     * run where views may be touched. Returning false lets Handler.handleMessage run as well, and
     * the base version does nothing.
     */
    private val mHandler =
            Handler(Handler.Callback { msg: Message ->
                if (msg.what == DOWNLOADING) {
                    findViewById<ProgressBar>(R.id.progressBar).progress = mProgress
                    findViewById<TextView>(R.id.tvProgress).text =
                            String.format("%d%%", mProgress)
                } else if (msg.what == DOWNLOAD_FINISH) {
                    findViewById<ProgressBar>(R.id.progressBar).progress = 100
                    findViewById<TextView>(R.id.tvProgress).text = "下载完成"
                    // Permissions are checked again after the download because installApk reads
                    // the saved file.
                    XXPermissions.with(this@UpdateAppActivity).permission(
                            Permission.READ_EXTERNAL_STORAGE
                    ).permission(
                            Permission.WRITE_EXTERNAL_STORAGE
                    ).request(object : OnPermissionCallback {
                        override fun onGranted(
                                permissions: MutableList<String>,
                                all: Boolean
                        ) {
                            if (all) {
                                installApk()
                            } else {
                                ToastUtils.showCustomToast("未打开文件操作权限，无法安装最新应用!")
                            }
                        }

                        override fun onDenied(
                                permissions: MutableList<String>,
                                never: Boolean
                        ) {
                            ToastUtils.showCustomToast("未打开文件操作权限，无法安装最新应用!")
                        }
                    })
                } else if (msg.what == DOWNLOAD_FAILURE) {
                    // Puts the buttons back and resets the progress to 0 so the user can retry or
                    // cancel.
                    findViewById<TextView>(R.id.tvBtnUpdate).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvBtnCancle).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.lineUpdateProgress).visibility = View.GONE
                    findViewById<ProgressBar>(R.id.progressBar).progress = 0
                    findViewById<TextView>(R.id.tvProgress).text = String.format("%d%%", 0)
                    ToastUtils.showCustomToast("下载失败")
                } else {
                    findViewById<TextView>(R.id.tvBtnUpdate).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvBtnCancle).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.lineUpdateProgress).visibility = View.GONE
                    findViewById<ProgressBar>(R.id.progressBar).progress = 0
                    findViewById<TextView>(R.id.tvProgress).text = String.format("%d%%", 0)
                    ToastUtils.showCustomToast("下载异常")
                }
                false
            })


    fun downloadApk() {
        // The download runs on a plain thread so network and file I/O stay off the main thread.
        // Every outcome is reported only through mHandler.
        Thread {
            try {
                // Reports failure without a network call when external storage is not mounted.
                if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                    mSavePath =
                            getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.getAbsolutePath()
                    val dir = File(mSavePath)
                    if (!dir.exists()) {
                        // mkdir creates only the last directory level.
                        dir.mkdir()
                    }
                    val url = URL(downloadUrl)
                    val conn = url.openConnection() as HttpURLConnection
                    conn.connect()
                    val ins = conn.inputStream
                    length = conn.contentLength.toLong()
                    val apkFile = File(mSavePath, fileName)
                    val fos = FileOutputStream(apkFile)
                    val buf = ByteArray(1024)
                    var numRead = 0
                    var count = 0
                    while (true) {
                        numRead = ins.read(buf)
                        count += numRead
                        // For example, 51200 bytes read of 102400 gives 50. A message is sent
                        // after every read of up to 1024 bytes, including the final read.
                        mProgress = (count.toFloat() / length * 100).toInt()
                        mHandler.sendEmptyMessage(DOWNLOADING)
                        // read returns -1 at end of stream, so the loop exits before that value
                        // reaches write.
                        if (numRead < 0) {
                            break
                        }
                        fos.write(buf, 0, numRead)
                    }
                    mHandler.sendEmptyMessage(DOWNLOAD_FINISH)
                    fos.close()
                    ins.close()
                } else {
                    mHandler.sendEmptyMessage(DOWNLOAD_FAILURE)
                    // The toast is posted to the main dispatcher because this code runs on the
                    // download thread.
                    GlobalScope.launch(Dispatchers.Main) { ToastUtils.showCustomToast("请插入SD卡") }
                }
            } catch (e: Exception) {
                // Any exception, whether from the URL, the connection or a file write, ends in the
                // same failure message.
                mHandler.sendEmptyMessage(DOWNLOAD_FAILURE)
                e.printStackTrace()
            }
        }.start()
    }

    /**
     * 安装apk
     */
    fun installApk() {
        // If mSavePath is still null, File resolves fileName on its own as a relative path, so
        // exists() decides whether install goes ahead.
        val file = File(mSavePath, fileName) // 文件地址
        if (file.exists()) {
            openFile(file)
        }
    }

    private fun openFile(file: File) {
        // From Android N on, file URIs handed to other apps are rejected, so a FileProvider
        // content URI with a read grant is used instead. The authority string must match a
        // provider declared in the manifest.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val intent = Intent(Intent.ACTION_VIEW)
            val apkUri: Uri = FileProvider.getUriForFile(
                this,
                "cn.pelvira.app.fileProvider",
                file
            )
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            // NEW_TASK is required because the activity is started from the application context
            // rather than from this activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive")
            applicationContext.startActivity(intent)
        } else {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
            applicationContext.startActivity(intent)
        }
        // Closes the prompt once the installer intent has been sent.
        finish()
    }

    /**
     * Applies to every close, so cancel and install both leave without an animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(
                0,
                0
        ) // 在finish()方法后面添加, 最后的效果就是关闭Activity的时候没有任何效果
    }

    /**
     * Empty on purpose, so the prompt closes only through cancel or install.
     */
    override fun onBackPressed() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        overridePendingTransition(
                0,
                0
        ) // 在super.onCreate()和setContentView()方法前面添加, 最后的效果就是启动Activity的时候没有任何效果
        // Called before super.onCreate, so the density is already set when the base class creates
        // the views.
        DensityUtils.setDensity(YLBApplication.getInstance(), this)
        super.onCreate(savedInstanceState)
    }
}
