/*
 * Builds an identity-verification screen. It paints four heading characters with a shared
 * white-to-orange gradient, defines four authentication types as AuthTypeModel values keyed by
 * their display names, and creates a TimeIntervalDialog that lists those names. Tapping the "more"
 * control of avBusinessCard opens the dialog; picking a name looks it up in dataMap and
 * reconfigures that same view with the matching model. Camera taps and the submit button only show
 * toasts. The more-click does nothing until initView has created the dialog, and onDestroy
 * dismisses the dialog if it is still showing.
 */
package cn.dallator.app.fragment

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import cn.dallator.app.R
import cn.dallator.app.base.BaseFragment
import cn.dallator.app.widget.AuthenticationView
import cn.dallator.app.widget.dialog.TimeIntervalDialog

import com.dalvovex.networkapi.api.model.AuthTypeModel

class MineAuthFragment : BaseFragment() {

    override fun getLayoutId() = R.layout.fragment_mine_auth
    /**
     * Nullable, so showAuthTypeDialog and onDestroy do nothing before initView creates the dialog.
     */
    private var authTypeDialog: TimeIntervalDialog ?=null;

    /**
     * Assigned in initView before the dialog is built, so the dialog callback only reads it after
     * assignment.
     */
    private lateinit var dataMap: Map<String, AuthTypeModel>


    override fun initView() {
        val paint = requireView().findViewById<TextView>(R.id.tvShi).paint
        val textSize = paint.textSize
        // The gradient runs horizontally from x=0 to x=textSize. At a 48px size, the colour goes
        // from white at 0 to orange at 48, and CLAMP keeps it orange beyond that. The size comes
        // from tvShi and the one shader is reused for all four characters.
        val shader = LinearGradient(
            0f,
            0f,
            textSize,
            0f,
            Color.parseColor("#FFFFFF"),
            Color.parseColor("#FF8630"),
            Shader.TileMode.CLAMP
        )

        setAuthTextStyle(requireView().findViewById(R.id.tvShi), shader)
        setAuthTextStyle(requireView().findViewById(R.id.tvMing), shader)
        setAuthTextStyle(requireView().findViewById(R.id.tvRen), shader)
        setAuthTextStyle(requireView().findViewById(R.id.tvZheng), shader)

        // Each model pairs a display name with icon and sample-image resources. The first boolean
        // is true exactly for the two types that use ic_id_card_person; the other two flags are
        // the same in all four.
        val bc = AuthTypeModel(
            "名片认证",
            R.drawable.ic_id_card,
            false,
            true,
            false,
            "名片照片",
            "名片正面有个人信息照",
            R.mipmap.auth_business_card
        )

        val gp = AuthTypeModel(
            "工牌认证",
            R.drawable.ic_id_card_person,
            true,
            true,
            false,
            "工牌照片",
            "工牌正面有个人信息照",
            R.mipmap.auth_employee
        )

        val yyzz = AuthTypeModel(
            "营业执照认证",
            R.drawable.ic_id_card,
            false,
            true,
            false,
            "营业执照",
            "原件或复印件公章照",
            R.mipmap.auth_business_license
        )


        val zzzm = AuthTypeModel(
            "在职证明认证",
            R.drawable.ic_id_card_person,
            true,
            true,
            false,
            "在职证明",
            "在职证明公章",
            R.mipmap.auth_job_certificate
        )

        // Keys must match the dialog's list strings exactly: a name with no entry gives null, and
        // the view is left unchanged.
        dataMap = mapOf(
            "名片认证" to bc,
            "工牌认证" to gp,
            "营业执照认证" to  yyzz,
            "在职证明认证" to zzzm
        )
        // This list sets the dialog's display order, independently of the map.
        val data11 = listOf("名片认证", "工牌认证", "营业执照认证", "在职证明认证")

        authTypeDialog = TimeIntervalDialog(requireActivity(), data11)
        authTypeDialog?.setTimeIntervalCallBack(object: TimeIntervalDialog.TimeIntervalCallBack{
            override fun timeInterval(index: Int, value: Any) {
                // The index is ignored; the value is cast to String and used as the map key.
                dataMap.get(value as String)?.let {
                    requireView().findViewById<AuthenticationView>(R.id.avBusinessCard).configAuthStat(it)
                }

            }

        })




    }

    /**
     * Setting the shader on the TextView's own Paint changes how its text draws, and invalidate
     * forces a redraw so the gradient shows.
     */
    private fun setAuthTextStyle(tv: TextView, shader: Shader) {
        val paint = tv.paint
        paint.shader = shader
        tv.invalidate()
    }

    private fun setLayoutData() {

    }

    override fun requestData() {
        setLayoutData()

    }

    override fun initListener() {
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            activity?.finish()
        }
        // A camera tap on either authentication view toasts the given type; a null type shows
        // nothing.
        requireView().findViewById<AuthenticationView>(R.id.avId).setCameraClick(object :
            AuthenticationView.CameraClick {
            override fun camera(type: String?) {
                type?.let {
                    Toast.makeText(activity, it, Toast.LENGTH_SHORT).show()
                }
            }
        })
        requireView().findViewById<AuthenticationView>(R.id.avBusinessCard)
            .setSelectMoreClick(object :
                AuthenticationView.MoreClick {
                override fun moreClick() {
                    showAuthTypeDialog()
                }
            })

        requireView().findViewById<AuthenticationView>(R.id.avBusinessCard)
            .setCameraClick(object :
                AuthenticationView.CameraClick {
                override fun camera(type: String?) {
                    type?.let {
                        Toast.makeText(activity, it, Toast.LENGTH_SHORT).show()

                    }
                }
            })
        // Submitting only toasts the submit_auth string.
        requireView().findViewById<Button>(R.id.btnSubmitAuth).setOnClickListener{
            showType(resources.getString(R.string.submit_auth))
        }

    }

    private fun showType(type: String) {

        Toast.makeText(activity, type, Toast.LENGTH_SHORT).show()

    }

    private fun showAuthTypeDialog() {
        authTypeDialog?.show()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Dismisses a dialog left open so it does not outlive the fragment.
        authTypeDialog?.run {
            if (isShowing){
                dismiss()
            }

        }
    }
}
