/*
 * Shows each payment history record as a row, taking its amount from payMoney and its time from
 * payTime.
 */
package cn.dallator.app.adapter

import cn.dallator.app.R

import com.dalvovex.networkapi.api.model.PayHistory

import java.util.ArrayList

class PayHistoryAdapter(payHistoryModels: ArrayList<PayHistory>) : BaseAdapter<PayHistory>(payHistoryModels) {
    override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_pay
    }

    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
        val payModel=datas?.get(position)
        // A null entry leaves the row's text as it was last bound.
        if (payModel!=null){
            holder.setText(cn.pelvira.app.R.id.tvPayPrice,payModel.payMoney)
            holder.setText(cn.pelvira.app.R.id.tvPayDate,payModel.payTime)
        }
    }

}
