/*
 * A card-like item for one authentication step: it inflates view_authentication, then fills the
 * type label, status, card name, camera prompt and example image. The fields come either from XML
 * attributes at construction or later from an AuthTypeModel through configAuthStat. Whichever path
 * ran last leaves its type string in a field, and the CameraClick callback receives that string
 * when the camera image is tapped; the more link calls MoreClick. The callbacks live in nullable
 * fields, so taps before they are registered do nothing. setAuthStatus can later overwrite the
 * status text and color set by either path.
 */
package cn.dallator.app.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat

import cn.dallator.app.R
import cn.dallator.app.common.GlideApp

import com.dalvovex.networkapi.api.model.AuthTypeModel

import kotlinx.android.synthetic.main.view_authentication.view.*

class AuthenticationView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) :
    RelativeLayout(context, attrs, defStyleAttr) {
    // The click lambdas set in initView read these fields at tap time, so the setters can be
    // called any time after construction.
    private var mCameraClick: CameraClick? = null
    private var mMoreClick: MoreClick? = null
    // Holds the type label from the authType attribute or from configAuthStat, and stays null if
    // neither supplied one; camera(type) receives this value.
    private var type: String? = null

    init {
        initView(attrs, defStyleAttr)
    }

    private fun initView(attrs: AttributeSet?, defStyleAttr: Int) {
        // Inflating with this view as root attaches the layout's children here, so the synthetic
        // references below resolve against them; it must run before any of them is touched.
        LayoutInflater.from(context).inflate(R.layout.view_authentication, this)

        val typedArray = context.theme.obtainStyledAttributes(
            attrs, R.styleable.AuthenticationView, defStyleAttr, 0
        )

        val authType = typedArray.getString(R.styleable.AuthenticationView_authType)
        // A missing or empty authType hides the title row instead of showing blank text, and
        // leaves type null.
        if (!TextUtils.isEmpty(authType)) {
            type = authType
            tvAuthType.text = authType
        } else {
            tvTitle.visibility = View.GONE
        }
        val icon = typedArray.getDrawable(R.styleable.AuthenticationView_authTypeDraw)
        if (icon != null) {
            // setCompoundDrawables draws nothing unless bounds are set, so the icon gets its own
            // minimum size; for example, a 24x24 drawable gets bounds 0,0,24,24.
            icon.setBounds(0, 0, icon.minimumWidth, icon.minimumHeight)
            tvAuthType.setCompoundDrawables(icon, null, null, null)
        }

        val authMore = typedArray.getBoolean(R.styleable.AuthenticationView_authMore, false)
        // The attribute defaults to false, so the more link stays hidden unless it is set; the
        // listener is attached either way.
        tvAuthMore.visibility = if (authMore) View.VISIBLE else View.GONE
        tvAuthMore.setOnClickListener {
            if (mMoreClick != null) {
                mMoreClick!!.moreClick()
            }
        }

        val authStat = typedArray.getBoolean(R.styleable.AuthenticationView_authStat, false)
        // XML allows only two states: success text in the FF00C496 color, otherwise failure text
        // in FF4848. setAuthStatus offers four.
        tvAuthStat.setText(if (authStat) R.string.authentication_success else R.string.authentication_failure)
        tvAuthStat.setTextColor(
            resources.getColor(if (authStat) R.color.FF00C496 else R.color.FF4848)
        )

        val cardName = typedArray.getString(R.styleable.AuthenticationView_cardName)
        if (!TextUtils.isEmpty(cardName)) {
            tvAuthCardName.text = cardName
        }
        val star = typedArray.getBoolean(R.styleable.AuthenticationView_cardStar, false)
        if (star) {
            val drawable = resources.getDrawable(R.drawable.ic_important_star)
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            // Only the right-hand drawable slot is used, so the star is drawn after the card name.
            tvAuthCardName.setCompoundDrawables(null, null, drawable, null)
        }

        ivAuthCamera.setOnClickListener {
            if (mCameraClick != null) {
                mCameraClick!!.camera(type)
            }
        }
        val cameraText = typedArray.getString(R.styleable.AuthenticationView_cameraText)
        if (!TextUtils.isEmpty(cameraText)) {
            tvCameraText.text = cameraText
        }

        val drawable = typedArray.getDrawable(R.styleable.AuthenticationView_authExamples)
        if (drawable != null) {
            ivAuthExamples.setImageDrawable(drawable)
        }

        // The TypedArray goes back to its pool here, so no attribute may be read after this line.
        typedArray.recycle()
    }

    fun setSelectMoreClick(moreClick: MoreClick) {
        mMoreClick = moreClick
    }

    fun setCameraClick(cameraClick: CameraClick?) {
        this.mCameraClick = cameraClick
    }

    interface MoreClick {
        fun moreClick()
    }

    interface CameraClick {
        fun camera(type: String?)
    }

    // A null or empty URL hides the image so no earlier picture stays visible; otherwise Glide
    // loads the URL into it asynchronously.
    fun setCartImage(url: String?) {
        if (TextUtils.isEmpty(url)) {
            ivCardImage.visibility = View.GONE
        } else {
            ivCardImage.visibility = View.VISIBLE
            GlideApp.with(context).load(url).into(ivCardImage)
        }
    }

    // The listener is attached to llCardImage rather than ivCardImage, and passing null removes
    // it.
    fun setCartImageClick(onClickListener: OnClickListener?) {
        llCardImage.setOnClickListener(onClickListener)
    }

    // Maps a numeric status to a fixed label and color: 0 uses color_orange2, 1 and 2 both use
    // FF00C496, and 3 uses FF4848. Any other value, such as 5, matches no branch and leaves the
    // previous text and color in place.
    fun setAuthStatus(status: Int) {
        when (status) {
            0 -> {
                tvAuthStat.text = "未认证"
                tvAuthStat.setTextColor(
                    ContextCompat.getColor(context, R.color.color_orange2)
                )
            }
            1 -> {
                tvAuthStat.text = "待审核"
                tvAuthStat.setTextColor(
                    ContextCompat.getColor(context, R.color.FF00C496)
                )
            }
            2 -> {
                tvAuthStat.text = "认证成功"
                tvAuthStat.setTextColor(
                    ContextCompat.getColor(context, R.color.FF00C496)
                )
            }
            3 -> {
                tvAuthStat.text = "认证驳回"
                tvAuthStat.setTextColor(
                    ContextCompat.getColor(context, R.color.FF4848)
                )
            }
        }
    }

    // This is the runtime counterpart of the XML setup and overwrites every field unconditionally,
    // so typeDraw and photoExample must be valid drawable ids. Unlike initView, it leaves the
    // title visibility, the more link and the star untouched.
    fun configAuthStat(authType: AuthTypeModel) {
        type = authType.type
        tvAuthType.text = authType.type
        val icon = resources.getDrawable(authType.typeDraw)
        icon.setBounds(0, 0, icon.minimumWidth, icon.minimumHeight)
        tvAuthType.setCompoundDrawables(icon, null, null, null)

        tvAuthStat.setText(if (authType.stat) R.string.authentication_success else R.string.authentication_failure)
        tvAuthStat.setTextColor(
            resources.getColor(if (authType.stat) R.color.FF00C496 else R.color.FF4848)
        )

        tvAuthCardName.text = authType.name
        tvCameraText.text = authType.cameraText

        ivAuthExamples.setImageDrawable(resources.getDrawable(authType.photoExample))
    }
}
