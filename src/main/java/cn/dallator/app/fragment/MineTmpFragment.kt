/*
 * Shows the user invitation QR code screen. The back icon finishes the host activity, and the save
 * text shows a 保存成功 toast. requestData only calls setLayoutData, which is empty.
 */
package cn.dallator.app.fragment

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import cn.dallator.app.R
import cn.dallator.app.base.BaseFragment

/**------------------------------------------------------------------------------
 * 【功能模块】: 个人中心 (用户邀请二维码)
-----------------------------------------------------------------------------*/
class MineTmpFragment:BaseFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_mine_tmp
    }

    override fun initView() {
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener{
            activity?.finish()
        }
    }

    private fun setLayoutData() {
    }

    override fun requestData() {
        setLayoutData()
    }

    override fun initListener() {
        // Replaces the back listener set in initView with one doing the same thing, finishing the
        // host activity.
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener(object:View.OnClickListener{
            override fun onClick(p0: View?) {
                activity?.finish()
            }
        })
        requireView().findViewById<TextView>(R.id.tvSaveLocal).setOnClickListener(object:View.OnClickListener{
            override fun onClick(p0: View?) {
                saveMineQrCodeToLocal()
            }
        })
    }

    /**
     * 提示保存成功
     */
    private fun saveMineQrCodeToLocal() {
        // Only shows the toast; nothing is written to storage here.
        Toast.makeText(activity,"保存成功",Toast.LENGTH_SHORT).show()
    }
}
