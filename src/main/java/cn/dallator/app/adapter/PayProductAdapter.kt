/*
 * Binds product rows into a CustomCheckBox that shows a badge, price, bonus amount and discount
 * text. Selection reaches mRVItemClickListener in two ways: during binding, for a product marked
 * selected, and when the box reports that it has gained focus.
 */
package cn.dallator.app.adapter

import cn.dallator.app.R
import cn.dallator.app.interfaces.SingleCallback
import cn.dallator.app.utils.StringUtils
import cn.dallator.app.widget.CustomCheckBox

import com.dalvovex.networkapi.api.model.PayProduct

import java.util.ArrayList

class PayProductAdapter(payProducts: ArrayList<PayProduct>) : BaseAdapter<PayProduct>(payProducts) {

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_pay_product
    }

    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
        val payProduct=datas?.get(position)

        if (payProduct!=null){

            val customCheckBox=holder.getView<CustomCheckBox>(R.id.customCheckBox)

            // Type 0, and any type outside 1 to 3, gets an empty badge.
            when(payProduct.type){
                0->customCheckBox.setIsShowNew("")
                1->customCheckBox.setIsShowNew("新人专享")
                2->customCheckBox.setIsShowNew("热销推荐")
                3->customCheckBox.setIsShowNew("最新套餐")
                else->customCheckBox.setIsShowNew("")
            }

            // Requesting focus and calling the listener here makes a preselected product the first
            // choice as soon as its row is bound.
            if (payProduct.selected==1){
                customCheckBox.requestFocus()
                if (mRVItemClickListener!=null){
                    mRVItemClickListener?.onItemClick(holder.itemView,position,payProduct)
                }
            }

            // money and giveMoney are turned into strings and passed through
            // StringUtils.subZeroAndDot before the yuan unit is appended.
            customCheckBox.setPrice("${StringUtils.subZeroAndDot("${payProduct.money}")}元")
            customCheckBox.setGiveAway("${StringUtils.subZeroAndDot("${payProduct.giveMoney}")}元")
            customCheckBox.setDescText(payProduct.discount)
            customCheckBox.setSingleCallback(object : SingleCallback<Int, Boolean> {
                override fun onSingleCallback(value: Int, hasFocus: Boolean) {
                    // Losing focus is ignored, so only gaining focus counts as a selection.
                    if (hasFocus){
                        if (mRVItemClickListener!=null){
                            mRVItemClickListener?.onItemClick(holder.itemView,position,payProduct)
                        }
                    }
                }
            })
        }
    }
}
