/*
 * Shows a form that creates a new customer or, when started with a "phone" extra, loads and edits
 * the customer with that mobile number. In edit mode initView fills the form from getUserInfo, and
 * requestData separately fetches tag groups into tagGroups, which feed the group picker popup.
 * Region values arrive through callName, either from the province/city/county dialog or from a
 * Baidu location fix that MyLocationListener posts to mHandler. submitCreate reads the stored
 * region fields, contactId, the name model and the form views, sends them in one request, then
 * returns a Customer to the caller through setResult and finishes. initListener chooses its save
 * button from mobile, so it relies on initView having set mobile first.
 */
package cn.dallator.app.activities

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import cn.dallator.app.R
import cn.dallator.app.base.BaseActivity
import cn.dallator.app.interfaces.SingleCallback
import cn.dallator.app.model.UserEditNameModel
import cn.dallator.app.utils.StringUtils
import cn.dallator.app.utils.ToastUtils
import cn.dallator.app.utils.UserHeadIconUtils
import cn.dallator.app.widget.CommonTitleView
import cn.dallator.app.widget.CustomEditText
import cn.dallator.app.widget.dialog.CommonInputPopupWindows
import cn.dallator.app.widget.dialog.MenuDateSelectPopupWindows
import cn.dallator.app.widget.dialog.SelectGroupWindows
import cn.dallator.app.widget.dialog.SelectPCCDialog
import cn.dallator.app.widget.dialog.ShowEditUserNameDialog

import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.dalvovex.networkapi.api.ApiException
import com.dalvovex.networkapi.api.ApiManager
import com.dalvovex.networkapi.api.ApiSubscriber
import com.dalvovex.networkapi.api.apiutils.SchedulersUtil
import com.dalvovex.networkapi.api.base.BaseResponse
import com.dalvovex.networkapi.api.model.Customer
import com.dalvovex.networkapi.api.model.TagGroup
import com.dalvovex.networkapi.api.model.UserMobileInfoModel

import io.reactivex.disposables.Disposable

import java.util.ArrayList

/**
 * Acts as the callback target for two dialogs: the region picker reports through callName and the
 * name editor reports through toEditSend.
 */
class CustomerCreateActivity : BaseActivity(), SelectPCCDialog.CallBackPro,
    ShowEditUserNameDialog.SendEditUserNameCallBack {
    /**
     * Holds the server tag groups added by requestData. showTagGroupDialog appends one extra "add
     * group" entry, and showInputTagGroupDialog inserts custom groups at index 0.
     */
    private var tagGroups: ArrayList<TagGroup> = ArrayList<TagGroup>()
    /**
     * Null means create mode; a non-null value switches the title, the save button and the last
     * boolean of the create request to edit behaviour.
     */
    private var mobile: String? = null
    /**
     * Stays empty unless getUserInfo returns a record, and it is always sent with submitCreate, so
     * a new customer is submitted with an empty id.
     */
    private var contactId: String = ""

    /**
     * These come from the loaded record and are used in the returned Customer only when
     * editNameModel has not been set by the name dialog.
     */
    private var shortName: String = ""
    private var surname: String = ""
    /**
     * Only callName writes these three fields; submitCreate sends them as they are, so they are
     * empty strings if no region was ever chosen.
     */
    private var city = ""
    private var area = ""
    private var province = ""

    /**
     * Each popup and dialog below is created on first use and then reused, so state set at
     * creation time persists for the life of the activity.
     */
    private var showEditUserNameDialog: ShowEditUserNameDialog? = null

    private var selectCity: SelectPCCDialog? = null
    private var selectGroupWindows: SelectGroupWindows? = null
    private var commonInputPopupWindows: CommonInputPopupWindows? = null
    private var menuDateSelectPopupWindows: MenuDateSelectPopupWindows? = null

    /**
     * Stays null until the name dialog calls toEditSend; until then submitCreate sends null short
     * name and surname.
     */
    var editNameModel: UserEditNameModel? = null
    //百度定位
    private var mLocationClient: LocationClient? = null

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, so
     * location results posted from the SDK callback are applied to the views on that thread.
     */
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // Message code 1 is the only kind handled, and only MyLocationListener sends it.
                1 -> {
                    val bundle = msg.obj as Bundle
                    findViewById<EditText>(R.id.tvPlace).setText(bundle.getString("address"))
                    // Missing fields in the location bundle become empty strings, so callName
                    // never receives null and the region text simply omits them.
                    callName(bundle.getString("proName") ?: "",
                            bundle.getString("cityName") ?: "",
                            bundle.getString("countyName") ?: "")
                    // Stopping here after the first handled fix makes each button press give one
                    // location update.
                    mLocationClient?.stop()
                }

            }
        }
    }
    /**
     * One listener instance is shared by every LocationClient this activity builds, which lets
     * initBaiduMap and onDestroy unregister it from the previous client.
     */
    private var myListener = MyLocationListener(mHandler)

    /**
     * Declared as a nested class rather than inner, so it holds only the handler and not the
     * activity; all view work happens in mHandler.
     */
    class MyLocationListener(mHandler: Handler) : BDAbstractLocationListener() {
        var handler = mHandler

        override fun onReceiveLocation(location: BDLocation?) {
            // A null location posts nothing, so the address field and region are left as they
            // were.
            if (location != null) {
                val msg = Message()
                val bundle = Bundle()

                bundle.putString("proName", location.province)
                bundle.putString("cityName", location.city)
                bundle.putString("countyName", location.district)
                bundle.putString("address", location.addrStr)

                msg.what = 1
                msg.obj = bundle
                handler.sendMessage(msg)
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_create_customer

    /**
     * In edit mode this runs before the network load: it sets the avatar and the phone display,
     * then starts getUserInfo. In create mode only the click listeners are installed.
     */
    override fun initView() {
        mobile = intent.getStringExtra("phone")
        if (mobile != null) {
            // The icon name uses two digits taken before the last one. For "13812345678" (length
            // 11), substring(8, 10) gives "67", so "icon_67" is looked up.
            if (mobile!!.length >= 3) {
                findViewById<ImageView>(R.id.ivUserHead).setImageResource(
                    UserHeadIconUtils.getUserIcon("icon_" +
                            mobile?.substring(mobile!!.length - 3, mobile!!.length - 1)))
            }
            findViewById<CustomEditText>(R.id.etInputPhone).setText(StringUtils.formatPhoneNum(mobile!!))
            findViewById<TextView>(R.id.tvPhone).text = StringUtils.formatPhoneNum(mobile!!)
            // The editable phone field is shown first; for any non-empty mobile it is swapped for
            // the read-only text, so only an empty extra leaves the field editable.
            findViewById<CustomEditText>(R.id.etInputPhone).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvPhone).visibility = View.GONE
            if (mobile!!.isNotEmpty()) {
                findViewById<CustomEditText>(R.id.etInputPhone).visibility = View.GONE
                findViewById<TextView>(R.id.tvPhone).visibility = View.VISIBLE
            }
            findViewById<CommonTitleView>(R.id.commonTitleView).setTitleCenterText("编辑客户")
            getUserInfo(mobile!!)
        }

        // Tapping the read-only phone number toggles the row holding the call and copy actions.
        findViewById<TextView>(R.id.tvPhone).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (findViewById<LinearLayout>(R.id.lineCallCopy).visibility == View.GONE) {
                    findViewById<LinearLayout>(R.id.lineCallCopy).visibility = View.VISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.lineCallCopy).visibility = View.GONE
                }
            }
        })

        findViewById<TextView>(R.id.tvCallPhone).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                findViewById<LinearLayout>(R.id.lineCallCopy).visibility = View.GONE
                // The call is placed only when every requested permission is granted; partial
                // grants and denials both show the same toast.
                XXPermissions.with(this@CustomerCreateActivity)
                    .permission(Permission.CALL_PHONE)
                    .request(object : OnPermissionCallback {
                        override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                            if (!all) {
                                ToastUtils.showCustomToast("未开启拨打电话权限无法进行拨打电话！")
                                return
                            }
                            sendCall(mobile!!)
                        }

                        override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                            ToastUtils.showCustomToast("未开启拨打电话权限无法进行拨打电话！")
                        }
                    })
            }
        })

        findViewById<TextView>(R.id.tvCopyPhone).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                findViewById<LinearLayout>(R.id.lineCallCopy).visibility = View.GONE
                mobile?.let { StringUtils.copy(it) }
                ToastUtils.showToastLong("复制成功")
            }
        })
    }

    /**
     * Shows loading until one of the three callbacks fires; each of them dismisses it. A failure
     * leaves the form blank apart from the phone.
     */
    private fun getUserInfo(phone: String) {
        showLoading()
        ApiManager.getInstance().getUserInfoByMobile(phone)
            .compose(SchedulersUtil.applyApiSchedulers())
            .subscribe(object : ApiSubscriber<BaseResponse<UserMobileInfoModel>>() {
                override fun onFailure(t: ApiException) {
                    dismissLoadingView()
                }

                // The subscription is registered with the base activity through addDisposable.
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onSuccess(t: BaseResponse<UserMobileInfoModel>) {
                    dismissLoadingView()
                    val userMobileInfoModel: UserMobileInfoModel? = t.data
                    if (userMobileInfoModel != null) {
                        // contactId is kept so submitCreate updates this contact; the name fields
                        // set below are also what the save validation reads.
                        contactId =userMobileInfoModel.contactId
                        findViewById<TextView>(R.id.etInputName).text = userMobileInfoModel.name
                        findViewById<EditText>(R.id.etInputNickName).setText(userMobileInfoModel.honorificTitle)
                        // Only the exact string "1" selects male; any other value, null included,
                        // checks female.
                        if (userMobileInfoModel.sex == "1") {
                            findViewById<RadioButton>(R.id.rbMan).isChecked = true
                            findViewById<RadioButton>(R.id.rbWomen).isChecked = false
                        } else {
                            findViewById<RadioButton>(R.id.rbMan).isChecked = false
                            findViewById<RadioButton>(R.id.rbWomen).isChecked = true
                        }
                        findViewById<TextView>(R.id.tvBirthday).text = userMobileInfoModel.birthday

                        findViewById<EditText>(R.id.tvPlace).setText(userMobileInfoModel.address)
                        findViewById<TextView>(R.id.tvGroup).text = userMobileInfoModel.groupName
                        findViewById<EditText>(R.id.etInputRemarks).setText(userMobileInfoModel.remark)
                        shortName = userMobileInfoModel.shortName
                        surname = userMobileInfoModel.surname
                        // Empty or null region parts become "", so callName always gets three
                        // non-null strings and the region label shows just the parts present.
                        callName(if (TextUtils.isEmpty(userMobileInfoModel.province)) "" else userMobileInfoModel.province,
                                if (TextUtils.isEmpty(userMobileInfoModel.city)) "" else userMobileInfoModel.city,
                                if (TextUtils.isEmpty(userMobileInfoModel.area)) "" else userMobileInfoModel.area)
                    }
                }

                override fun onNetWorkError() {
                    dismissLoadingView()
                }
            })
    }

    /**
     * 百度定位初始化
     * */
    internal fun initBaiduMap() {

        // Any earlier client is detached and stopped before a new one is created, so a stale
        // client cannot deliver a second result to the shared listener.
        mLocationClient?.unRegisterLocationListener(myListener)
        mLocationClient?.stop()
        //声明LocationClient类
        mLocationClient = LocationClient(this.application)
        //注册监听
        mLocationClient?.registerLocationListener(myListener)
        // Every tap on the location button stops the previous client and builds a new one.
        val locationOption = LocationClientOption()

        // Address output is needed because the handler reads the province, city, district and full
        // address string from the result.
        locationOption.setIsNeedAddress(true)// 地址信息
        locationOption.setNeedNewVersionRgc(true)
        locationOption.coorType = "bd09ll"
        locationOption.openGps = true // 打开gps
        locationOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy)// 设置高精度定位模式
        locationOption.setIsNeedLocationDescribe(true)// 可选，设置是否需要地址描述
        locationOption.setIsNeedAltitude(true)// 可选，设置是否需要高度信息
        locationOption.setScanSpan(0)

        // The options must be set before start() so that the first fix already includes address
        // data.
        mLocationClient?.setLocOption(locationOption)
        mLocationClient?.start()
    }


    /**
     * Detaching the listener, stopping the client and clearing pending messages ensures that a fix
     * arriving late cannot touch views after the activity is destroyed.
     */
    override fun onDestroy() {
        mLocationClient?.unRegisterLocationListener(myListener)
        mLocationClient?.stop()
        mHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * ACTION_CALL dials straight away instead of opening the dialer, which is why the caller first
     * requests the CALL_PHONE permission. Null or empty numbers return without doing anything.
     */
    internal fun sendCall(mobile: String?) {
        if (mobile.isNullOrEmpty()) return
        val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:$mobile"))
        startActivity(intent)
    }

    /**
     * Both branches install the same validate-then-submit logic; they differ only in that edit
     * mode uses the overload that also labels the right title button "保存".
     */
    override fun initListener() {
        if (!mobile.isNullOrEmpty()) {
            findViewById<CommonTitleView>(R.id.commonTitleView).setRight2Click("保存",
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Spaces are removed before validation, so "138 1234 5678" is checked and
                        // submitted as "13812345678".
                        val phone =
                            findViewById<CustomEditText>(R.id.etInputPhone).text.toString().replace(" ","").trim()
                        val userName =
                            findViewById<TextView>(R.id.etInputName).text.toString()
                        // The phone is checked before the name, so when both are bad only the
                        // phone toast appears.
                        if (TextUtils.isEmpty(phone) || !StringUtils.isPhoneNumberValid(phone)) {
                            ToastUtils.showCustomToast("请输入正确手机号")
                            return
                        }
                        if (TextUtils.isEmpty(userName)) {
                            ToastUtils.showCustomToast("请输入客户姓名")
                            return
                        }
                        submitCreate(phone, userName)
                    }
                })
        } else {
            findViewById<CommonTitleView>(R.id.commonTitleView).setRight2Click(object :
                View.OnClickListener {
                override fun onClick(v: View?) {
                    val phone =
                        findViewById<CustomEditText>(R.id.etInputPhone).text.toString().replace(" ","").trim()
                    val userName =
                        findViewById<TextView>(R.id.etInputName).text.toString()
                    if (TextUtils.isEmpty(phone) || !StringUtils.isPhoneNumberValid(phone)) {
                        ToastUtils.showCustomToast("请输入正确手机号")
                        return
                    }
                    if (TextUtils.isEmpty(userName)) {
                        ToastUtils.showCustomToast("请输入客户姓名")
                        return
                    }
                    submitCreate(phone, userName)
                }
            })
        }

        // Birthday, group and region are chosen from popups and are not typed in; each tap reopens
        // the matching picker.
        findViewById<TextView>(R.id.tvBirthday).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showMenuDate()
            }
        })

        findViewById<TextView>(R.id.tvGroup).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showTagGroupDialog()
            }
        })

        findViewById<TextView>(R.id.tvCity).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The region dialog is built once and reports back through callName.
                if (selectCity == null) {
                    selectCity = SelectPCCDialog(this@CustomerCreateActivity)
                    selectCity?.setCallBack(this@CustomerCreateActivity)
                }
                selectCity?.show()
            }
        })
        findViewById<ImageButton>(R.id.btnLocationPlace).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // Location starts only if every permission in the location group is granted;
                // otherwise a toast is shown and no client is created.
                XXPermissions.with(this@CustomerCreateActivity)
                    .permission(Permission.Group.LOCATION)
                    .request(object : OnPermissionCallback {
                        override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                            if (!all) {
                                ToastUtils.showCustomToast("未获取定位权限无法定位")
                                return
                            }
                            initBaiduMap()
                        }

                        override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                            ToastUtils.showCustomToast("未获取定位权限无法定位")
                        }
                    })
            }
        })
        findViewById<TextView>(R.id.etInputName).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The model is built from the current name and the stored short name and surname,
                // but the dialog is created only on the first tap, so later taps reuse the dialog
                // made with the first model.
                val editNameModel = UserEditNameModel()
                editNameModel.name = findViewById<TextView>(R.id.etInputName).text.toString()
                editNameModel.shortName = shortName
                editNameModel.surName = surname
                if (showEditUserNameDialog == null) {
                    showEditUserNameDialog =
                        ShowEditUserNameDialog(this@CustomerCreateActivity, editNameModel)

                    showEditUserNameDialog?.setCall(this@CustomerCreateActivity)
                }
                showEditUserNameDialog?.show()
            }
        })
    }

    /**
     * Adds to tagGroups without clearing it, so each call appends another copy of the server list.
     */
    override fun requestData() {
        showLoading()
        ApiManager.getInstance().requestTagGroupList().compose(SchedulersUtil.applyApiSchedulers())
            .subscribe(object : ApiSubscriber<BaseResponse<ArrayList<TagGroup>>>() {
                override fun onFailure(t: ApiException) {
                    dismissLoadingView()
                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onSuccess(t: BaseResponse<ArrayList<TagGroup>>) {
                    dismissLoadingView()
                    val tagGroups = t.data
                    if (tagGroups != null) {
                        this@CustomerCreateActivity.tagGroups.addAll(tagGroups)
                    }
                }

                override fun onNetWorkError() {
                    dismissLoadingView()
                    // Only a network error shows a toast here; an API failure just hides the
                    // loading view.
                    ToastUtils.showToastShot("请检查网络")
                }
            })
    }


    private fun submitCreate(phone: String, name: String) {
        showLoading()
        // Sex is sent as 1 for male and 2 otherwise. The boolean argument is true exactly when the
        // screen opened with a phone extra, and region values come from the fields set by
        // callName, not from the region label.
        ApiManager.getInstance().requestCreateCustomer(
            contactId,
            province,
            city,
            area,
            findViewById<EditText>(R.id.tvPlace).text.toString(),
            phone,
            name,
            if (findViewById<RadioButton>(R.id.rbMan).isChecked) 1 else 2,
            findViewById<EditText>(R.id.etInputNickName).text.toString(),
            findViewById<TextView>(R.id.tvBirthday).text.toString(),
            findViewById<TextView>(R.id.tvGroup).text.toString(),
            findViewById<EditText>(R.id.etInputRemarks).text.toString(),
            mobile != null,
            editNameModel?.shortName,
            editNameModel?.surName
        ).compose(SchedulersUtil.applyApiSchedulers()).subscribe(object :
            ApiSubscriber<BaseResponse<String>>() {
            // Failures keep the screen open with the form unchanged, so the user can try the save
            // again.
            override fun onFailure(t: ApiException) {
                ToastUtils.showToastShot("请求出错")
                dismissLoadingView()
            }

            override fun onSubscribe(d: Disposable) {
                addDisposable(d)
            }

            // The screen closes only when the response data is non-null; a null message hides the
            // loading view and leaves the form open.
            override fun onSuccess(t: BaseResponse<String>) {
                dismissLoadingView()
                val msg = t.data
                msg?.apply {
                    ToastUtils.showCustomToast(msg)
                    //保存成功
                    val customer = Customer()
                    customer.mobile = phone
                    customer.name = name
                    // The dialog result takes priority; otherwise the values loaded from the
                    // server are returned, which are empty for a new customer.
                    customer.shortName = editNameModel?.shortName ?: shortName
                    customer.surname = editNameModel?.surName ?: surname
                    customer.honorificTitle = findViewById<EditText>(R.id.etInputNickName).text.toString()
                    customer.remark = findViewById<EditText>(R.id.etInputRemarks).text.toString()
                    var intent = Intent()
                    // The caller receives the saved customer under "current_user" along with
                    // RESULT_OK.
                    intent.putExtra("current_user", customer)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }

            override fun onNetWorkError() {
                dismissLoadingView()
                ToastUtils.showToastShot("请检查网络")
            }
        })
    }

    /**
     * Closes the other two popups first so that only one of the three is on screen at a time.
     */
    private fun showMenuDate() {
        commonInputPopupWindows?.dismissPopupWindows()
        selectGroupWindows?.dismissPopupWindows()
        if (menuDateSelectPopupWindows == null) {
            menuDateSelectPopupWindows = MenuDateSelectPopupWindows(this)
            menuDateSelectPopupWindows?.setSingleCallback(object : SingleCallback<Int, Any> {
                override fun onSingleCallback(type: Int?, text: Any?) {
                    when (type) {
                        // Type 5 carries the chosen date text, which is normalised to dashes:
                        // "1990年05月03日" loses spaces, and the year and month marks become "-"
                        // while the day mark is dropped, giving "1990-05-03".
                        5 -> {
                            findViewById<TextView>(R.id.tvBirthday).text =
                                (text as String).replace(" ", "").replace("年", "-").replace("月", "-")
                                    .replace("日", "")
                        }
                        else -> {
                        }
                    }
                }
            })
        }
        // An already open date popup is dismissed and then shown again at the bottom of the decor
        // view.
        if (menuDateSelectPopupWindows?.isShowPopup == true) {
            menuDateSelectPopupWindows?.dismissPopupWindows()
        }
        menuDateSelectPopupWindows?.showPopupWindowBottom(window.decorView)
    }

    /**
     * Type 1 from the group popup opens the custom group input; type 2 writes the picked group
     * name into the group field.
     */
    private fun showTagGroupDialog() {
        commonInputPopupWindows?.dismissPopupWindows()
        menuDateSelectPopupWindows?.dismissPopupWindows()
        if (selectGroupWindows == null) {
            selectGroupWindows = SelectGroupWindows(this)
            selectGroupWindows?.setSingleCallback(object : SingleCallback<Int, Any> {
                override fun onSingleCallback(type: Int?, text: Any?) {
                    when (type) {
                        1 -> {
                            showInputTagGroupDialog()
                        }
                        2 -> {
                            text?.let {
                                findViewById<TextView>(R.id.tvGroup).setText(it as String)
                            }
                        }
                    }
                }
            })
            // The add-group entry is appended only when the popup is first built, after whatever
            // groups requestData has loaded by then.
            tagGroups.add(TagGroup("新增分组标签", "新增分组标签"))
            selectGroupWindows?.setTagGroups(tagGroups)
        }
        if (selectGroupWindows?.isShowPopup == true) {
            selectGroupWindows?.dismissPopupWindows()
        }
        selectGroupWindows?.showPopupWindow(window.decorView)
    }


    /**
     * Closes the group and date popups before showing the input popup, keeping one popup visible
     * at a time.
     */
    private fun showInputTagGroupDialog() {
        selectGroupWindows?.dismissPopupWindows()
        menuDateSelectPopupWindows?.dismissPopupWindows()
        if (commonInputPopupWindows == null) {
            commonInputPopupWindows = CommonInputPopupWindows(this)
            commonInputPopupWindows?.setTitle("请录入一个您自定义的分组名称，长度2-6个字符")
            commonInputPopupWindows?.setLeftText("取消")
            commonInputPopupWindows?.setRightText("新增", R.color.color_red)
            commonInputPopupWindows?.setSingleCallback(object : SingleCallback<Int, Any> {
                override fun onSingleCallback(type: Int?, text: Any?) {
                    when (type) {
                        2 -> {
                            findViewById<TextView>(R.id.tvGroup).setText(text as String)
                            // The new name is shown in the field and inserted at the front of
                            // tagGroups before the check below runs.
                            tagGroups.add(0, TagGroup(text as String, text as String))
                            // Compares each TagGroup with the entered String; the popup row at
                            // position 1 is added, and the popup closed, only when no element is
                            // found equal.
                            var isReapeat = false
                            for (item in tagGroups) {
                                if (item.equals(text)) {
                                    isReapeat = true
                                    break
                                }
                            }
                            if (!isReapeat) {//不存在
                                selectGroupWindows?.addItemAdapter(1)
                                selectGroupWindows?.dismissPopupWindows()
                            }
                        }
                    }
                }
            })
        }
        if (commonInputPopupWindows?.isShowPopup == true) {
            commonInputPopupWindows?.dismissPopupWindows()
        }
        // Unlike the other two popups, this one is shown with the Window rather than the decor
        // view.
        commonInputPopupWindows?.showPopupWindow(window)
    }

    /**
     * Keeps the dialog result for submitCreate and the returned Customer, and mirrors the edited
     * name into the name field that save validation reads.
     */
    override fun toEditSend(editNameModel: UserEditNameModel) {
        this.editNameModel = editNameModel
        findViewById<TextView>(R.id.etInputName).text = this.editNameModel?.name
    }

    /**
     * The label joins the three parts with no separator: "广东省", "深圳市" and "南山区" display as
     * "广东省深圳市南山区", and an empty part drops out.
     */
    override fun callName(proName: String, cityName: String, countyName: String) {
        province = proName
        city = cityName
        area = countyName
        findViewById<TextView>(R.id.tvCity).text = province + city + area
    }
}
