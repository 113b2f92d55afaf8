/*
 * Binds payment-method rows that show a shared price, an icon and label chosen by type, and a
 * checkbox set from each model's selected flag. Clicking a row reports the row, position and model
 * to mRVItemClickListener. The adapter itself never changes which row is selected.
 */
package cn.dallator.app.adapter

import android.view.View
import android.widget.CheckBox

import cn.dallator.app.R

import com.dalvovex.networkapi.api.model.PayTypeMudel

class PayDetailsTypeAdapter(arrayList: java.util.ArrayList<PayTypeMudel>) : BaseAdapter<PayTypeMudel>(arrayList) {
    /**
     * The same price is shown on every row. Set it before binding, or rows show an empty string.
     */
    var payPrice:String=""
    override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_pay_typeview
    }

    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {

        val model=datas?.get(position)
        if (model!=null){
            holder.setText(cn.pelvira.app.R.id.tvPayPrice,payPrice)
            when(model.type){
                0->{
                    holder.setImageResource(R.id.ivPayType, R.mipmap.img_pay_weixin)
                    holder.setText(cn.pelvira.app.R.id.tvPayType,"微信支付")
                }
                1->{
                    holder.setImageResource(R.id.ivPayType, R.mipmap.img_pay_ali_pay)
                    holder.setText(cn.pelvira.app.R.id.tvPayType,"支付宝支付")
                }
            }
            val checkBox=holder.getView<CheckBox>(R.id.cbPay)
            // A selected model also reports 1 and its type to singleCallback each time that row is
            // bound. Unselected rows remove the green background by passing resource 0.
            if (model.selected==1){
                singleCallback?.onSingleCallback(1,model.type)
                checkBox.isChecked=true
                checkBox.setBackgroundResource(R.drawable.bg_cb_check_green)
            }else{
                checkBox.isChecked=false
                checkBox.setBackgroundResource(0)
            }
            holder.itemView.setOnClickListener(object :View.OnClickListener{
                override fun onClick(it: View?) {
                    mRVItemClickListener?.onItemClick(holder.itemView, position, model)
                }

            })
        }
    }

}
