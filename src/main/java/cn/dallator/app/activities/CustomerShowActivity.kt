/*
 * Shows one customer's details as read-only in the create-customer layout, with a title-bar action
 * that opens the create screen for that customer's phone. initView reads the Customer from the
 * "current_user" extra and finishes if it is missing. initListener then disables every input and
 * fills it from that customer. When the create screen returns RESULT_OK for request 100, this
 * screen returns RESULT_OK to its own caller and closes.
 */
package cn.dallator.app.activities

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView

import cn.dallator.app.R
import cn.dallator.app.base.BaseActivity
import cn.dallator.app.widget.CommonTitleView
import cn.dallator.app.widget.CustomEditText

import com.dalvovex.networkapi.api.model.Customer

class CustomerShowActivity : BaseActivity(){
    /**
     * Set once in initView; it stays null only when the extra was missing.
     */
    private var customer: Customer? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_create_customer
    }

    override fun initView() {
        // The nullable cast gives null for a missing extra, but a value of another type would
        // still throw ClassCastException.
        customer = intent.getSerializableExtra("current_user") as Customer?
        if (customer == null) {
            finish()
            // finish only schedules closing, so the return is what skips the title setup below.
            return
        }


        findViewById<CommonTitleView>(R.id.commonTitleView).setTitleCenterText("客户信息")
        findViewById<CommonTitleView>(R.id.commonTitleView).setTitleRightText(null)
        findViewById<CommonTitleView>(R.id.commonTitleView).setRight2ImageView(R.mipmap.edit_customer_info)
            findViewById<CommonTitleView>(R.id.commonTitleView).setRight2Click("编辑", object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val intent = Intent(this@CustomerShowActivity, CustomerCreateActivity::class.java)
                    intent.putExtra("phone",customer?.mobile)
                    // Request code 100 is matched in onActivityResult.
                    startActivityForResult(intent,100)
                }
            })
    }

    override fun initListener() {
        // Every input in the shared layout is disabled so the fields only display values.
        findViewById<CustomEditText>(R.id.etInputPhone).isEnabled = false
        findViewById<TextView>(R.id.etInputName).isEnabled  = false
        findViewById<EditText>(R.id.etInputNickName).isEnabled  = false
        findViewById<RadioButton>(R.id.rbMan).isEnabled  = false
        findViewById<RadioButton>(R.id.rbWomen).isEnabled  = false
        findViewById<TextView>(R.id.tvBirthday).isEnabled  = false
        findViewById<TextView>(R.id.tvGroup).isEnabled  = false
        findViewById<EditText>(R.id.etInputRemarks).isEnabled  = false

        // Clears any drawables the layout places around the birthday and group texts.
        findViewById<TextView>(R.id.tvBirthday).setCompoundDrawables(null,null,null,null)
        findViewById<TextView>(R.id.tvGroup).setCompoundDrawables(null,null,null,null)




        // Each null field falls back to a single space.
        findViewById<CustomEditText>(R.id.etInputPhone).setText(customer?.mobile?:" ")
        findViewById<TextView>(R.id.etInputName).text = customer?.name  ?:" "
        findViewById<EditText>(R.id.etInputNickName).setText(customer?.honorificTitle?:" ")
        // Only sex "1" checks the first button and hides the second; any other value, including
        // null, checks the second and hides the first.
        if(customer?.sex == "1"){
            findViewById<RadioButton>(R.id.rbMan).apply {  
                isChecked = true
            }
            findViewById<RadioButton>(R.id.rbWomen).apply {  
                visibility = View.GONE
            }
        }else{
            findViewById<RadioButton>(R.id.rbWomen).apply {  
                isChecked = true
            }
            findViewById<RadioButton>(R.id.rbMan).apply {  
                visibility = View.GONE
            }
        }
        findViewById<TextView>(R.id.tvBirthday).text = customer?.birthday ?: " "
        findViewById<TextView>(R.id.tvGroup).text = customer?.groupName ?: " "
        findViewById<EditText>(R.id.etInputRemarks).setText(customer?.remark ?: " ")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(resultCode ==  Activity.RESULT_OK && requestCode == 100){
            // The create screen's success is passed up to this screen's caller, and this screen
            // closes.
            setResult(Activity.RESULT_OK)
            finish()
        }
    }


}
