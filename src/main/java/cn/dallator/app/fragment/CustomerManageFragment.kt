/*
 * Shows one customer's details in one of three modes, picked by a string resource id passed in the
 * arguments: view-only, editable, or a blank form for adding. initView reads the customer and the
 * mode from the arguments, sets the title, toggles the action button and the edit link, and builds
 * the date and info dialogs; initListener then wires up the clicks. The canEditInfo flag gates the
 * date, grade, label, gender and info handlers, so the mode has to be settled before clicks
 * arrive. The edit link reopens a container activity in edit mode with the same customer.
 */
package cn.dallator.app.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import cn.dallator.app.R
import cn.dallator.app.activities.MineContainerActivity
import cn.dallator.app.base.BaseFragment
import cn.dallator.app.utils.ToastUtils
import cn.dallator.app.widget.CustomerTextItemView
import cn.dallator.app.widget.dialog.CustomerGradeDialog
import cn.dallator.app.widget.dialog.CustomerInfoDialog
import cn.dallator.app.widget.dialog.DatePickerDialog

import com.dalvovex.networkapi.api.model.CustomerModel

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class CustomerManageFragment : BaseFragment() {

    /**
     * Doubles as the mode selector: customer_info means view-only, edit_customer means editable
     * and add_customer means a blank form. It defaults to view-only when no arguments are given.
     */
    private var titleResId = R.string.customer_info
    private var customer: CustomerModel? = null
    /**
     * Only initCustomerInfo changes this, so it stays true in add mode and when the title matches
     * none of the three modes.
     */
    private var canEditInfo = true
    private lateinit var datePickerDialog: DatePickerDialog
    private lateinit var customerInfoDialog: CustomerInfoDialog
    private lateinit var dateCallback: DatePickerDialog.DateCallBack

    override fun getLayoutId(): Int {
        return R.layout.fragment_customer_manage
    }

    private fun setLayoutData() {
    }

    override fun initView() {
        val arguments: Bundle? = this.arguments
        if (arguments != null) {
            // A missing entry leaves customer null; a value of any other type would throw at the
            // cast.
            arguments.getSerializable("KEY_MESSAGE_DETAIL")?.let {
                customer = it as CustomerModel
            }
            titleResId = arguments.getInt("KEY_PARAM_TAG", R.string.customer_info)
        }
        requireView().findViewById<TextView>(R.id.tvCTitle).setText(titleResId)
        // Any other title id matches none of the branches, which leaves the action button and edit
        // link as the layout defines them.
        if (R.string.customer_info == titleResId) {
            //客户信息
            initCustomerInfo(true)
        } else if (R.string.edit_customer == titleResId) {
            initCustomerInfo(false)
        }else if (R.string.add_customer == titleResId) {
            //添加用户
            requireView().findViewById<Button>(R.id.btnAction).setText(R.string.add_tj)
            requireView().findViewById<Button>(R.id.btnAction).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvCEditInfo).visibility = View.GONE
        }
        // A single date dialog is reused for all three date rows; its callback currently receives
        // the picked type and date string.
        datePickerDialog = DatePickerDialog(requireContext())
        dateCallback = object : DatePickerDialog.DateCallBack {
            override fun grade(type: Int, date: String) {
            }
        }
        datePickerDialog.setGradeCallBack(dateCallback)
        customerInfoDialog = CustomerInfoDialog(requireContext())
        // Forwards each tag and value the info dialog reports to setCustomerItemValue.
        customerInfoDialog.setItemCallBack(object : CustomerInfoDialog.ItemCallBack {
            override fun value(tag: Int, value: String) {
                setCustomerItemValue(tag, value)
            }
        })
    }

    override fun requestData() {
        setLayoutData()
    }

    override fun initListener() {
        //返回
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            activity?.finish()
        }
        //保存
        requireView().findViewById<Button>(R.id.btnAction).setOnClickListener {
            saveCustomer()
        }
        //编辑客户信息
        requireView().findViewById<TextView>(R.id.tvCEditInfo).setOnClickListener {
            // Opens the container with customer_management as the fragment tag; launchToActivity
            // adds the customer and the edit_customer mode.
            launchToActivity(R.string.customer_management)
        }
        //生日
        requireView().findViewById<CustomerTextItemView>(R.id.citBirth).setClickListener {
            selectDate(0)
        }
        //登记日期
        requireView().findViewById<CustomerTextItemView>(R.id.citReg).setClickListener {
            selectDate(1)
        }
        //维护时间
        requireView().findViewById<CustomerTextItemView>(R.id.citMaintenanceTime).setClickListener {
            selectDate(2)
        }
        //等级
        requireView().findViewById<CustomerTextItemView>(R.id.citGrade).setClickListener {
            selectGrade()
        }
        //男
        requireView().findViewById<TextView>(R.id.tvMale).setOnClickListener {
            switchGender(true)
        }
        //女
        requireView().findViewById<TextView>(R.id.tvFemale).setOnClickListener {
            switchGender(false)
        }
        //无标签
        requireView().findViewById<TextView>(R.id.tvLabelNothing).setOnClickListener {
            switchLabel(0)
        }
        //红色标签
        requireView().findViewById<TextView>(R.id.tvLabelRed).setOnClickListener {
            switchLabel(1)
        }
        //绿色标签
        requireView().findViewById<TextView>(R.id.tvLabelGreen).setOnClickListener {
            switchLabel(2)
        }

    }

    /**
     * [type] 0：生日，1：建档日期，2：维护日期
     */
    private fun selectDate(type: Int) {
        if (!canEditInfo){
            return
        }
        // The type is passed before show so that one dialog instance can serve the birthday,
        // registration and maintenance rows.
        datePickerDialog.resetDate(type)
        datePickerDialog.show()
    }

    private fun selectGrade() {
        if (!canEditInfo){
            return
        }
        // The labels and the dialog are rebuilt on every click; the chosen label text is written
        // directly into the grade row.
        val list = listOf("1级", "2级", "3级", "4级", "5级")
        val customerGradeDialog = CustomerGradeDialog(requireContext(), list)
        customerGradeDialog.setGradeCallBack(object : CustomerGradeDialog.GradeCallBack {
            override fun grade(grade: Int, value: Any) {
                // The picked value is cast to String, so the dialog must report one of the label
                // strings above.
                requireView().findViewById<CustomerTextItemView>(R.id.citGrade)
                    .setRText(value as String)
            }
        })
        customerGradeDialog.show()
    }

    private fun switchLabel(labelType: Int) {
        if(!canEditInfo){
            return
        }
        // Exactly one label view ends up selected for 0, 1 or 2; for example, 1 selects red and
        // clears the other two, while any other value clears all three.
        requireView().findViewById<TextView>(R.id.tvLabelNothing).isSelected = labelType == 0
        requireView().findViewById<TextView>(R.id.tvLabelRed).isSelected = labelType == 1
        requireView().findViewById<TextView>(R.id.tvLabelGreen).isSelected = labelType == 2
    }


    private fun switchGender(isMale : Boolean){
        if(!canEditInfo){
            return
        }
        // The two gender views are kept mutually exclusive, with one selected and the other
        // cleared.
        requireView().findViewById<TextView>(R.id.tvMale).isSelected = isMale
        requireView().findViewById<TextView>(R.id.tvFemale).isSelected = !isMale
    }

    /**
     * Preloads the shared info dialog with a row tag and its current value, but only while editing
     * is allowed.
     */
    private fun setCustomerInfo(tagId : Int , value : String){
        if(!canEditInfo){
            return
        }
        customerInfoDialog.setItemTag(tagId,value)
        customerInfoDialog.show()
    }

    private fun setCustomerItemValue(tagId: Int, value: String) {

    }

    /**
     * 保存客户信息
     */
    private fun saveCustomer() {
        // Reports the current value of canEditInfo in a custom toast.
        ToastUtils.showCustomToast("canEditInfo $canEditInfo")
    }


    private fun launchToActivity(tagId: Int) {
        // The intent is built and started inside a coroutine on GlobalScope, which is not tied to
        // this fragment's lifecycle; context is read when the coroutine runs.
        GlobalScope.launch {
            val intent = Intent(context, MineContainerActivity::class.java)
            val bundle = Bundle()
            // The whole bundle travels under KEY_MINE_BUNDLE, and KEY_PARAM_TAG carries
            // edit_customer, so a CustomerManageFragment reading it in initView enters editable
            // mode.
            bundle.putInt("KEY_FRAGMENT_TAG", tagId)
            bundle.putSerializable("KEY_MESSAGE_DETAIL", customer)
            bundle.putSerializable("KEY_PARAM_TAG", R.string.edit_customer)
            intent.putExtra("KEY_MINE_BUNDLE", bundle)
            startActivity(intent)
        }
    }

    /**
     * 初始化客户信息
     */

    private fun initCustomerInfo(onlyShow: Boolean) {
        // For example, onlyShow=true sets canEditInfo to false, shows the edit link and hides the
        // button. onlyShow=false sets canEditInfo to true, hides the link and shows the button
        // labelled save.
        this.canEditInfo = !onlyShow
        requireView().findViewById<TextView>(R.id.tvCEditInfo).visibility = if (onlyShow)View.VISIBLE else View.GONE
        requireView().findViewById<Button>(R.id.btnAction).visibility =  if (onlyShow)View.GONE else View.VISIBLE
        requireView().findViewById<Button>(R.id.btnAction).setText(if(canEditInfo) R.string.save else R.string.add_tj)
        if (customer != null) {
        }
    }

}
