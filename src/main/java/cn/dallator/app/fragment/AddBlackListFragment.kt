/*
 * Adds or edits a single blacklist entry made of a phone number and a memo. initView reads the
 * fragment arguments to prefill the form: a serialized BlackListModel switches to edit mode and
 * stores its id and number, while a "phone" string only prefills the editable field. The title and
 * right-button text depend on whether the phone field ends up non-empty after prefill. Saving
 * checks the number first, then sends the id, number and memo to the API. On success the host
 * activity receives RESULT_OK and finishes.
 */
package cn.dallator.app.fragment

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.Toast

import cn.dallator.app.R
import cn.dallator.app.base.BaseFragment
import cn.dallator.app.utils.StringUtils
import cn.dallator.app.utils.ToastUtils

import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.dalvovex.networkapi.api.ApiException
import com.dalvovex.networkapi.api.ApiManager
import com.dalvovex.networkapi.api.ApiSubscriber
import com.dalvovex.networkapi.api.apiutils.SchedulersUtil
import com.dalvovex.networkapi.api.base.BaseResponse
import com.dalvovex.networkapi.api.model.BlackListModel

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.fragment_add_black_list.*

class AddBlackListFragment : BaseFragment() {
    var phone = ""
    // Stays -1 when no model argument is given and is sent to the save request as is, so one call
    // serves both adding and editing.
    private var blackListId = -1
    override fun getLayoutId(): Int {
        return R.layout.fragment_add_black_list
    }

    override fun initView() {
        arguments?.run {
            // The type is checked with `is` before the cast, so a Serializable of another type is
            // ignored rather than throwing.
            if(getSerializable("KEY_MESSAGE_DETAIL") != null && getSerializable(
                    "KEY_MESSAGE_DETAIL") is BlackListModel) {
                (getSerializable("KEY_MESSAGE_DETAIL") as BlackListModel?)?.let {
                    phone = it.mobile
                    etBlackListPhone.setText(StringUtils.decorPhone(phone))
                    etBlackListDesc.setText(it.memo)
                    blackListId = it.id
                }
            }
            // Read after the model, so when both arguments exist this value replaces the field
            // text but not `phone`, which decides read-only mode.
            val phoneNum = getString("phone")
            if(!TextUtils.isEmpty(phoneNum)) {
                etBlackListPhone.setText(phoneNum)
            }
        }

        // Chosen from the field text after prefill, so a "phone" argument alone labels the screen
        // "保存"/"修改黑名单" while the field stays editable.
        commonTitleView.setRight2Click(if (etBlackListPhone.text.isNullOrEmpty()) "添加" else "保存", View.OnClickListener { checkBlackList() })
        commonTitleView.setTitleCenterText(if (etBlackListPhone.text.isNullOrEmpty()) "添加黑名单" else "修改黑名单")
        // checkBlackList always reads etBlackListPhone, even when it is hidden here, so its
        // prefilled text is what gets saved in edit mode.
        if(phone.isNullOrEmpty()) {
            etBlackListPhone.visibility = View.VISIBLE
            tvPhone.visibility = View.GONE
        }else {
            // Existing entry: show the number read-only with call/copy actions
            etBlackListPhone.visibility = View.GONE
            tvPhone.visibility = View.VISIBLE
            tvPhone.text = StringUtils.decorPhone(phone)

            tvPhone.setOnClickListener {
                lineCallCopy.visibility = if(lineCallCopy.visibility == View.GONE) View.VISIBLE else View.GONE
            }

            tvCallPhone.setOnClickListener {
                lineCallCopy.visibility = View.GONE
                // An invalid number does nothing at all: no toast and no permission prompt.
                if(StringUtils.isPhoneNumberValid(phone)) {
                    XXPermissions.with(this).permission("android.permission.CALL_PHONE").request(object : OnPermissionCallback {
                        override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                            // `all` is false when only some of the requested permissions were
                            // granted; with this single permission that is treated as a refusal.
                            if (all) {
                                sendCall(phone)
                            } else {
                                ToastUtils.showCustomToast("未开启拨打电话权限无法进行拨打电话！")
                            }
                        }

                        override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                            ToastUtils.showCustomToast("未开启拨打电话权限无法进行拨打电话！")
                        }
                    })
                }
            }

            tvCopyPhone.setOnClickListener {
                lineCallCopy.visibility = View.GONE
                StringUtils.copy(phone)
                ToastUtils.showToastLong("复制成功")
            }
        }
    }

    fun sendCall(mobile:String?) {
        // A null or empty number returns without starting anything; ACTION_CALL dials at once and
        // needs CALL_PHONE, which the click handler requests first.
        if(mobile.isNullOrEmpty()) {
            return
        }
        val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:$mobile"))
        startActivity(intent)
    }

    override fun initListener() {
        etBlackListDesc.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(p0: Editable?) {
                // Shows the current memo length against 200; this watcher only displays the count
                // and does not cut the text.
                tvBlackListStat.text = "${p0.toString().length}/200"
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }
        })
    }

    private fun checkBlackList() {
        val phoneNum = etBlackListPhone.inputText.trim()
        // On an invalid number the user gets a toast and focus moves to the phone field; no
        // request is sent.
        if (!StringUtils.isPhoneNumberValid(phoneNum)) {
            Toast.makeText(activity, R.string.check_input_phone, Toast.LENGTH_SHORT).show()
            requestFocus(etBlackListPhone)
            return
        }
        saveBlackList(phoneNum, etBlackListDesc.text.toString().trim())
    }

    private fun requestFocus(tag: EditText) {
        // The field is made focusable first so that requestFocus can take effect.
        tag.isFocusable = true
        tag.isFocusableInTouchMode = true
        tag.requestFocus()
    }

    private fun saveBlackList(mobile: String, memo: String) {
        // If the fragment is detached, this returns before any request; the captured activity is
        // reused in the callbacks.
        val activity = activity ?: return

        ApiManager.getInstance().requestSaveBlackList(blackListId, mobile, memo)
            .compose(SchedulersUtil.applyApiSchedulers())
            .subscribe(object : ApiSubscriber<BaseResponse<String>>() {
                override fun onSubscribe(d: Disposable) {
                    // Keeps the subscription in the inherited `disposable` so it can be disposed
                    // outside this callback.
                    disposable = d
                }

                override fun onSuccess(t: BaseResponse<String>) {
                    // A response that is not a success does nothing: no toast, and the screen
                    // stays open.
                    if (t.isSuccess){
                        t.data?.let {
                            ToastUtils.showToastShot(it)
                        }
                        // RESULT_OK tells the starting activity that the save went through before
                        // this screen closes.
                        activity.setResult(Activity.RESULT_OK)
                        activity.finish()
                    }
                }

                override fun onFailure(t: ApiException?) {
                    ToastUtils.showToastShot("保存失败")
                }

                override fun onNetWorkError() {
                    ToastUtils.showToastShot("请检查网络")
                }
            })
    }

}
