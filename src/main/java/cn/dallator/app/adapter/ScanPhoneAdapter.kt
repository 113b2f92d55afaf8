/*
 * Lists scanned phone numbers, each numbered from 1 and formatted. Each row has a delete icon that
 * removes its entry from the shared list and reports the change through singleCallback.
 */
package cn.dallator.app.adapter

import android.view.View
import android.widget.ImageView

import cn.dallator.app.R
import cn.dallator.app.utils.StringUtils

import java.util.ArrayList

class ScanPhoneAdapter(histories: ArrayList<String>) : BaseAdapter<String>(histories) {


    override fun getLayoutId(viewType: Int): Int {
        return (R.layout.item_scan_phone)
    }

    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
        val bean = datas?.get(position)
        if (bean != null) {
            holder.setText(R.id.tvNum, (position + 1).toString())
            holder.setText(cn.pelvira.app.R.id.tvPhone, StringUtils.formatPhoneNum(bean))
            val deiImage = holder.getView(R.id.ivDel) as ImageView
            deiImage.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // position is the value captured at bind time. notifyDataSetChanged rebinds
                    // every row, so the numbers and captured positions match the shortened list.
                    datas?.removeAt(position)
                    this@ScanPhoneAdapter.notifyDataSetChanged()
                    singleCallback?.onSingleCallback(0, 0)
                }
            })

        }
    }
}
