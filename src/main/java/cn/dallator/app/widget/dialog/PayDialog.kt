/*
 * Shows a bottom-anchored payment-method chooser that builds one selectable row for each entry of
 * the given list and reports the chosen type to a registered callback. The constructor copies the
 * items, sets up the window, then inflates the rows. Each row is stored in a map keyed by its
 * type, so a tap can re-style every row. The chosen type lives in payType; it starts from the
 * entry marked selected and changes on each tap. Tapping the pay button hands payType to the
 * callback set through setTimeIntervalCallBack and closes the dialog.
 */
package cn.dallator.app.widget.dialog

import android.app.Dialog
import android.content.Context
import android.util.ArrayMap
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.dallator.app.R
import cn.dallator.app.utils.ToastUtils

import com.dalvovex.networkapi.api.model.PayTypeMudel

/**
 * 支付弹窗方式
 */
class PayDialog(context: Context, items: ArrayList<PayTypeMudel>) : Dialog(context, R.style.time_interval_dialog) {
    private var mCallBack: PayIntervalCallBack? = null
    /**
     * Stays null until an entry arrives with selected == 1 or a row is tapped, and the pay button
     * will not proceed while it is null.
     */
    private var payType: Int? = null
    private val items = ArrayList<PayTypeMudel>()
    /**
     * Maps each type to its row view; if a type repeats, only the last inflated row for it is
     * kept.
     */
    private var viewArrayMap = ArrayMap<Int, View>()

    init {
        this.items.addAll(items)
        initDialog()
        initView()
    }

    private fun initDialog() {
        setContentView(R.layout.dialog_pay_interval)
        // Touches outside the dialog do not close it, but the back key still cancels it.
        setCanceledOnTouchOutside(false)
        setCancelable(true)
        val window = window!!
        window.setGravity(Gravity.BOTTOM)
        window.setWindowAnimations(R.style.dialogstyle)
        val params = window.attributes
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
    }

    private fun initView() {

        findViewById<View>(R.id.imgClosePay).setOnClickListener { dismiss() }
        clickTimeIntervalById(R.id.tvPayNow)

        val payTypeLinearLayout = findViewById<LinearLayout>(R.id.linePayList)

        for (item in items) {
            val payItemView = LayoutInflater.from(context).inflate(R.layout.item_pay_type_view, null)
            val payView = payItemView.findViewById<View?>(R.id.lineBgPaySelect)
            val img = payItemView.findViewById<ImageView>(R.id.imgPayType)
            val payName = payItemView.findViewById<TextView>(R.id.tvPayTypeName)
            // Types 0 and 1 get a fixed label and icon; any other type gets an empty label and no
            // icon is set.
            when (item.type) {
                0 -> {
                    payName.text = "微信支付"
                    img.setImageResource(R.mipmap.icon_wx_pay)
                }
                1 -> {
                    payName.text = "支付宝支付"
                    img.setImageResource(R.mipmap.icon_zhifubao_pay)
                }
                else -> payName.text = ""
            }
            val selectImg = payItemView.findViewById<ImageView>(R.id.imgSelectPay)
            // If several entries are marked selected, payType ends up as the last one's type;
            // selected values other than 0 and 1 leave the row unstyled.
            when (item.selected) {
                1 -> {
                    payType = item.type
                    selectImg.setImageResource(R.mipmap.icon_choose_yes)
                    payView?.setBackgroundResource(R.drawable.bg_vip_protocol_gradual)
                }
                0 -> {
                    selectImg.setImageResource(R.mipmap.icon_choose_not)
                    payView?.setBackgroundResource(R.color.white)
                }
            }
            viewArrayMap?.put(item.type, payItemView)
            payItemView.setOnClickListener {
                upDataUi(item.type)
            }
            payTypeLinearLayout.addView(payItemView)
        }
    }

    /**
     * Re-styles every tracked row: the row whose key equals type is highlighted and checked, and
     * all others turn white and unchecked. With rows for types 0 and 1, tapping type 1 leaves row
     * 0 white and sets payType to 1.
     */
    private fun upDataUi(type: Int) {
        for (it in viewArrayMap?.keys!!) {
            val viewItem = viewArrayMap?.get(it)
            val payView = viewItem?.findViewById<View?>(R.id.lineBgPaySelect)
            val selectImg = viewItem?.findViewById<View>(R.id.imgSelectPay) as ImageView

            when (type) {
                it -> {
                    payView?.setBackgroundResource(R.drawable.bg_vip_protocol_gradual)
                    selectImg.setImageResource(R.mipmap.icon_choose_yes)
                    this.payType = type
                }
                else -> {
                    payView?.setBackgroundResource(R.color.white)
                    selectImg.setImageResource(R.mipmap.icon_choose_not)
                }
            }
        }
    }

    /**
     * With no chosen type, a tap only shows a toast; with no callback registered, the tap does
     * nothing and the dialog stays open.
     */
    private fun clickTimeIntervalById(viewId: Int) {
        val itemView = findViewById<View>(viewId)
        itemView.setOnClickListener {
            if (payType == null) {
                ToastUtils.showToastLong("请选择支付方式进行支付")
            }
            if (mCallBack != null && payType != null) {
                mCallBack?.timeInterval(payType ?: -1)
                dismiss()
            }
        }

    }

    fun setTimeIntervalCallBack(callBack: PayIntervalCallBack?) {
        this.mCallBack = callBack
    }

    interface PayIntervalCallBack {
        fun timeInterval(payType: Int)
    }
}
