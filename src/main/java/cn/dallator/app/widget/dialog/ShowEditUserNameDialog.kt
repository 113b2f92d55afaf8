/*
 * Shows a dialog for editing a user's full name, short name and surname, pre-filled from the
 * UserEditNameModel it is given. Confirming checks that all three fields are non-empty. It then
 * writes them back into that same model, closes the dialog and hands the model to the callback set
 * through setCall. Typing two or more characters in the name field starts a remote lookup, and its
 * reply may fill in the other two fields. Any way of dismissing the dialog hides the soft keyboard
 * first.
 */
package cn.dallator.app.widget.dialog

import android.app.Dialog
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import cn.dallator.app.R
import cn.dallator.app.model.UserEditNameModel
import cn.dallator.app.utils.ToastUtils

import com.dalvovex.networkapi.api.ApiException
import com.dalvovex.networkapi.api.ApiManager
import com.dalvovex.networkapi.api.ApiSubscriber
import com.dalvovex.networkapi.api.apiutils.SchedulersUtil
import com.dalvovex.networkapi.api.base.BaseResponse
import com.dalvovex.networkapi.api.model.UserDataSunName

import io.reactivex.disposables.Disposable

class
ShowEditUserNameDialog(context: Context, userEditNameModel: UserEditNameModel) :
    Dialog(context, R.style.time_interval_dialog) {
    // Edited in place and passed to the callback as the same instance. It comes from a non-null
    // constructor argument and is never reassigned here.
    private var userEditNameModel: UserEditNameModel? = userEditNameModel
    // Stays null until setCall is called. Confirming then still closes the dialog, but nobody is
    // notified.
    private var call: SendEditUserNameCallBack? = null
    private  var editTextName:EditText ?= null
    private  var editTextSortName:EditText ?= null
    private  var editTextSunName:EditText ?= null
    // initDialog must run first because it sets the content view. Without it, the findViewById
    // calls in initView would find no views.
    init {
        initDialog()
        initView()
    }

    fun setCall(callBack: SendEditUserNameCallBack) {
        call = callBack
    }

    private fun initView() {
        findViewById<View>(R.id.tvDialogLeftBtn).setOnClickListener {
            dismiss()
        }
        findViewById<View>(R.id.tvDialogRightBtn).setOnClickListener {
            // Checked in order: name, short name, surname. The first empty field shows a toast and
            // the dialog stays open with nothing saved.
            if( editTextName?.text.isNullOrEmpty()){
                ToastUtils.showCustomToast("请输入姓名")
            }else if(editTextSortName?.text.isNullOrEmpty()){
                ToastUtils.showCustomToast("请输入简称")
            }else if(editTextSunName?.text.isNullOrEmpty()){
                ToastUtils.showCustomToast("请输入姓氏")
            }else {
                userEditNameModel?.name = editTextName?.text.toString()
                userEditNameModel?.shortName = editTextSortName?.text.toString()
                userEditNameModel?.surName = editTextSunName?.text.toString()
                // Closes (and hides the keyboard) before the callback runs, so the receiver acts
                // with the dialog already gone.
                dismiss()
                call?.toEditSend(userEditNameModel!!)
            }
        }
         // The click listeners above read these fields only when clicked, so assigning them after
         // the listeners is fine.
         editTextName = findViewById<EditText>(cn.pelvira.app.R.id.editUserName)
         editTextSortName = findViewById<EditText>(R.id.editUserSortName)
         editTextSunName = findViewById<EditText>(R.id.editUserSurName)
        // Pre-filling happens before the watcher below is attached, so these setText calls send no
        // lookup.
        userEditNameModel?.let {
            editTextName?.setText(it.name)
            editTextSortName?.setText(it.shortName)
            editTextSunName?.setText(it.surName)
        }
        editTextName?.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun afterTextChanged(p0: Editable?) {
                // Every edit that leaves two or more characters sends a lookup. The reply for the
                // name still in the field overwrites the surname and short-name fields, including
                // anything the user typed there.
                if(!p0.isNullOrEmpty() && p0.length >=2 ){
                    getUserRName(p0.toString())
                }
            }

        })
    }


    // Sends the request asynchronously and fills the fields only from a reply that still matches.
    private fun getUserRName(str: String) {
        if (context != null) {
            ApiManager.getInstance()
                .getUserRname(str)
                .compose(SchedulersUtil.applyApiSchedulers())
                .subscribe(object : ApiSubscriber<BaseResponse<UserDataSunName?>>() {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onSuccess(t: BaseResponse<UserDataSunName?>) {
                        var data: UserDataSunName? = t.data
                        // Drops stale replies. If the user types "ab" and then "abc", a late reply
                        // for "ab" no longer equals the field text and is ignored.
                        if (data != null && str == editTextName?.text?.toString()) {
                            editTextSunName?.setText(data.surname)
                            editTextSortName?.setText(data.shortName)
                        }
                    }

                    // A failed lookup leaves all fields as they are.
                    override fun onFailure(t: ApiException) {

                    }

                })
        }
    }

    private fun initDialog() {
        setContentView(R.layout.dialog_customer_edit_username)
        // Tapping outside does not close the dialog, but the back key does, without calling the
        // callback.
        setCanceledOnTouchOutside(false)
        setCancelable(true)
        val window = window!!
        window.setGravity(Gravity.CENTER)
        window.setWindowAnimations(R.style.dialogstyle)
        val layoutParams = window.attributes
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT
    }
    // Hides the keyboard before the window goes away, because hideInput needs the window's decor
    // view token.
    override fun dismiss() {
        hideInput()
        super.dismiss()
    }
    private fun hideInput() {
        val imm = context
            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // peekDecorView returns null if the decor view has not been created yet, and then no hide
        // is requested.
        val v = window?.peekDecorView()
        if (v != null) {
            imm?.hideSoftInputFromWindow(v.windowToken, 0)
        }
    }



    // Receives the model after the three edited values have been written into it.
    interface SendEditUserNameCallBack {
        fun toEditSend(editNameModel: UserEditNameModel)
    }
}
