/*
 * Binds Customer rows to the customer list layout: it picks an avatar from the phone number and
 * fills in name, phone and remark. Taps are routed two ways: the row body goes to the item
 * listener, and the delete view goes to singleCallback with code 1 and the position.
 */
package cn.dallator.app.adapter

import android.view.View

import cn.dallator.app.R
import cn.dallator.app.utils.UserHeadIconUtils

import com.dalvovex.networkapi.api.model.Customer

/**
 * Description: 客户列表适配器
 */
class CustomerListAdapter(customerList: ArrayList<Customer>) : BaseAdapter<Customer>(customerList) {
    override fun onBindViewHolder(holder: BaseAdapter.CommonViewHolder, position: Int) {
        val customer = datas?.get(position)
        holder.setVisible(R.id.vBLine, if (datas != null && position == datas!!.size - 1) View.GONE else View.VISIBLE)
        customer?.let {
            customer.mobile?.let {
                // The avatar key uses the two characters before the last digit. For 13800001234
                // (length 11), substring(8, 10) gives "23", so the icon name is icon_23.
                if (customer.mobile != null) holder.setImageResource(R.id.ivCustomerUserIcon, UserHeadIconUtils.getUserIcon("icon_" + customer.mobile!!.substring(customer.mobile!!.length - 3, customer.mobile?.length!! - 1)))
            }
            holder.setText(R.id.tvCName, customer.name)
            holder.setText(R.id.tvCPhone, customer.mobile ?: "")
            holder.setText(R.id.tvCRemarks, customer.remark)
            holder.getView<View>(R.id.rlCustomerItem).setOnClickListener{ v->mRVItemClickListener?.onItemClick(v,position,customer)}
            holder.setOnClickListener(R.id.tv_item_delete) {
                singleCallback?.onSingleCallback(1,position)
            }
        }

    }

    override fun getLayoutId(viewType: Int): Int = R.layout.item_customer_list
}
