/*
 * Runs a screen for creating or editing a message template with a title, a body and a send or
 * reply type. The body can hold icon placeholders that the five insert buttons add through
 * insert(). initView reads the edit extras and pre-fills the fields, and initListener wires every
 * button. requestData loads, in the background, the two help page URLs, the server's example
 * values for placeholders and the stored contact name and phone. Until each request succeeds its
 * field stays empty or null, and the controls that need it do nothing. Submit checks the input,
 * sends it with the edit flag and closes the screen once the server accepts it.
 */
package cn.dallator.app.activities

import android.content.Intent
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat

import cn.dallator.app.R
import cn.dallator.app.base.BaseActivity
import cn.dallator.app.utils.StringUtils
import cn.dallator.app.utils.ToastUtils
import cn.dallator.app.widget.dialog.CommonInputPopupWindows
import cn.dallator.app.widget.dialog.SMSPreviewPopupWindows

import com.dalvovex.networkapi.api.ApiException
import com.dalvovex.networkapi.api.ApiManager
import com.dalvovex.networkapi.api.ApiSubscriber
import com.dalvovex.networkapi.api.apiutils.SchedulersUtil
import com.dalvovex.networkapi.api.base.BaseResponse
import com.dalvovex.networkapi.api.model.CommonModel
import com.dalvovex.networkapi.api.model.TemplateCodeVarInfo

import io.reactivex.disposables.Disposable

class TemplateCreateActivity : BaseActivity() {

      /**
       * The layout named here must hold every view id that later findViewById calls use without a
       * null check; only ivShowPreview is looked up with a safe call.
       */
      override fun getLayoutId(): Int {
            return R.layout.activity_create_template
      }

      /**
       * Loaded once in initView. Each drawable goes with a fixed type index, 0 to 4, that its
       * button passes to insert().
       */
      private var insertNumDrawable: Drawable? = null
      private var insertNameDrawable: Drawable? = null
      private var insertLastNameDrawable: Drawable? = null
      private var insertSortNameDrawable: Drawable? = null
      private var insertNickNameDrawable: Drawable? = null

      /**
       * Read from the intent and also sent to the server on submit, so the same request serves
       * both create and update.
       */
      private var isEdit = false
      /**
       * Stays 0 unless the screen opens in edit mode. Submit always sends it as text, so a new
       * template sends "0".
       */
      private var templateId: Int? = 0
      /**
       * Holds the raw edit content from the intent. The preview handler declares its own local
       * content, which hides this field inside that block.
       */
      private var content: String? = ""
      /**
       * Empty until requestData's first call succeeds. While empty, tapping the help link does
       * nothing.
       */
      private var userHelpUrl: String? = ""
      /**
       * Empty until requestData's second call succeeds. While empty, the announcement link does
       * nothing.
       */
      private var standardAgreementUrl: String? = ""
      /**
       * Null until requestTemplateCodeVarInfo succeeds. While null, the preview button does
       * nothing.
       */
      private var templateCodeVarInfo: TemplateCodeVarInfo? = null
      /**
       * Built on first use and then reused, with only its content replaced each time.
       */
      private var mSMSPreviewPopupWindows: SMSPreviewPopupWindows? = null
      private var mCommonInputUser: CommonInputPopupWindows? = null
      /**
       * Set by requestData. It reaches the popup only through setInputDef when the popup is first
       * built, so a value that arrives after that is not shown in it.
       */
      private var inputUser: String? = ""
      private var mCommonInputPhone: CommonInputPopupWindows? = null
      private var inputUserPhone: String? = ""
      /**
       * -1 means no type chosen yet, 0 means send and 1 means reply. Submit refuses to send while
       * it is -1.
       */
      private var templateType = -1

      override fun initView() {
            insertNumDrawable = ContextCompat.getDrawable(this, R.mipmap.icon_insert_num)
            insertNameDrawable = ContextCompat.getDrawable(this, R.mipmap.icon_insert_name)
            insertLastNameDrawable = ContextCompat.getDrawable(this, R.mipmap.icon_insert_last_name)
            insertSortNameDrawable = ContextCompat.getDrawable(this, R.mipmap.icon_insert_sort_name)
            insertNickNameDrawable = ContextCompat.getDrawable(this, R.mipmap.icon_insert_nick_name)
            isEdit = intent.getBooleanExtra("is_edit",false)
            // Keeps the counter equal to the body's character count. It is attached before the
            // edit-mode setText below, so pre-filled content is counted as well.
            findViewById<EditText>(R.id.evTemplateDesc).addTextChangedListener(object :TextWatcher {
                  override fun afterTextChanged(s: Editable?) {
                        if (s != null && s.isNotEmpty()){
                              findViewById<TextView>(R.id.bCount).text = "${s.length}"
                        }else{
                              findViewById<TextView>(R.id.bCount).text = "0"
                        }
                  }

                  override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                  }

                  override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                  }

            })
            if (isEdit){
                  // Read only in edit mode. A new template keeps id 0 and type -1 until the user
                  // taps a type.
                  templateId = intent.getIntExtra("id",0)
                  templateType = intent.getIntExtra("type",-1)
                  // Any type extra other than 0 selects the reply image. Only the image state
                  // changes here; templateType keeps the value read above.
                  if (templateType == 0){
                        findViewById<ImageView>(R.id.imageSend).isSelected = true
                        findViewById<ImageView>(R.id.imageReply).isSelected = false
                  }else {
                        findViewById<ImageView>(R.id.imageSend).isSelected = false
                        findViewById<ImageView>(R.id.imageReply).isSelected = true
                  }
                  // Assigning title here sets the Activity's own title, and the same string then
                  // fills the title field.
                  title = intent.getStringExtra("title")
                  content = intent.getStringExtra("content")?:""
                  findViewById<EditText>(R.id.evTemplateTitle).setText(title)
                  // The stored content is passed through StringUtils.getTemplateText before it is
                  // shown. The content field keeps the unconverted text.
                  findViewById<EditText>(R.id.evTemplateDesc).setText(StringUtils.getTemplateText(content))
            }
      }

      override fun initListener() {
            // The two type rows act as a radio pair. Each click sets templateType and flips the
            // two images' selected state so that only one looks chosen.
            findViewById<LinearLayout>(R.id.radioBtnTypeSend).setOnClickListener(object : View.OnClickListener{
                  override fun onClick(v: View?) {
                      templateType = 0
                      findViewById<ImageView>(R.id.imageSend).isSelected = true
                      findViewById<ImageView>(R.id.imageReply).isSelected = false
                  }
            })
            findViewById<LinearLayout>(R.id.radioBtnTypeReply).setOnClickListener(object : View.OnClickListener{
                  override fun onClick(v: View?) {
                        templateType = 1
                        findViewById<ImageView>(R.id.imageSend).isSelected = false
                        findViewById<ImageView>(R.id.imageReply).isSelected = true
                  }
            })
            // Builds the preview from the body text. getTemplateIconToText gets the five example
            // values from the server, in the same order as the insert buttons' indices 0 to 4.
            // Nothing happens if the examples have not loaded or the body is empty.
            findViewById<ImageView>(R.id.ivShowPreview)?.setOnClickListener(object : View.OnClickListener{
                  override fun onClick(v: View?) {
                        templateCodeVarInfo?.let {codeInfo ->
                              var content = findViewById<EditText>(R.id.evTemplateDesc).text.toString()
                              if (!TextUtils.isEmpty(content)) {
                                    content = StringUtils.getTemplateIconToText(content, codeInfo.temVarCodeExample, codeInfo.temVarNameExample,
                                            codeInfo.temVarSurnameExample, codeInfo.temVarSortNameExample, codeInfo.temVarHonorificTitleExample)
                                    showSMSPreview(
                                            content
                                    )
                              }
                        }

                  }
            })
            // Opens WebViewActivity with the help URL that requestData stored, and only once that
            // URL has arrived.
            findViewById<TextView>(R.id.tvNewHelp).setOnClickListener(object : View.OnClickListener{
                  override fun onClick(v: View?) {
                        if (!TextUtils.isEmpty(userHelpUrl)) {
                              val intent = Intent(this@TemplateCreateActivity, WebViewActivity::class.java)
                              intent.putExtra("url", userHelpUrl)
                              startActivity(intent)
                        }
                  }
            })
            // Same as the help link, but uses the agreement URL from requestData's second call.
            findViewById<TextView>(R.id.tvAnnouncement).setOnClickListener(object : View.OnClickListener {

                  override fun onClick(v: View?) {
                        if (!TextUtils.isEmpty(standardAgreementUrl)) {
                              val intent = Intent(this@TemplateCreateActivity, WebViewActivity::class.java)
                              intent.putExtra("url", standardAgreementUrl)
                              startActivity(intent)
                        }
                  }
            })
            // Each insert row passes its own drawable and type index to insert(). A drawable that
            // failed to load makes its button do nothing.
            findViewById<LinearLayout>(R.id.llNum).setOnClickListener(object : View.OnClickListener{
                  override fun onClick(v: View?) {
                        insertNumDrawable?.let {
                              insert(it, 0)
                        }
                  }
            })
            findViewById<LinearLayout>(R.id.llName).setOnClickListener(object : View.OnClickListener{
                  override fun onClick(v: View?) {
                        insertNameDrawable?.let {
                              insert(it, 1)
                        }
                  }
            })

            findViewById<LinearLayout>(R.id.llLastName).setOnClickListener(object : View.OnClickListener{
                  override fun onClick(v: View?) {
                        insertLastNameDrawable?.let {
                              insert(it, 2)
                        }
                  }
            })

            findViewById<LinearLayout>(R.id.llSortName).setOnClickListener(object : View.OnClickListener{
                  override fun onClick(v: View?) {
                        insertSortNameDrawable?.let {
                              insert(it, 3)
                        }
                  }
            })

            findViewById<LinearLayout>(R.id.llNickName).setOnClickListener(object : View.OnClickListener{
                  override fun onClick(v: View?) {
                        insertNickNameDrawable?.let {
                              insert(it, 4)
                        }
                  }
            })
            // Checks run in a fixed order: body, then title, then type. Only the first failure is
            // shown, and no request is sent until all three pass.
            findViewById<AppCompatButton>(R.id.acbSubmit).setOnClickListener {
                  // toString gives the plain characters of the body, so placeholder text is sent
                  // and the icon spans are dropped.
                  val templateDesc = findViewById<EditText>(R.id.evTemplateDesc).text.toString()
                  val templateTile = findViewById<EditText>(R.id.evTemplateTitle).text.toString()
                  if (TextUtils.isEmpty(templateDesc)) {
                        ToastUtils.showCustomToast("模板内容不能为空")
                  } else if (TextUtils.isEmpty(templateTile)) {
                        ToastUtils.showCustomToast("模板名称不能为空")
                  }else if (templateType == -1) {
                        ToastUtils.showCustomToast("请选择模板类型")
                  } else {
                        // The same call creates or updates, depending on isEdit. templateId goes
                        // as a string.
                        ApiManager.getInstance().requestCreateTemplate(templateType,
                                isEdit,
                                templateDesc,
                                templateTile,
                                templateId.toString()).compose(SchedulersUtil.applyApiSchedulers())
                                .subscribe(object : ApiSubscriber<BaseResponse<String>>() {
                                      // A server-side failure only hides the loading popup. No
                                      // message is shown and the screen stays open, so the user
                                      // can try again.
                                      override fun onFailure(t: ApiException?) {
                                            loadingPopupWindows?.dismissPopupWindows()
                                      }

                                      override fun onSubscribe(d: Disposable) {
                                            addDisposable(d)
                                      }

                                      // On success the server's data string, if any, is shown as a
                                      // toast, and the screen closes.
                                      override fun onSuccess(t: BaseResponse<String>) {
                                            loadingPopupWindows?.dismissPopupWindows()
                                            t.data?.let {
                                                  ToastUtils.showCustomToast(it)
                                            }
                                            finish()
                                      }

                                      // A network error keeps the screen open and asks the user to
                                      // check the connection.
                                      override fun onNetWorkError() {
                                            loadingPopupWindows?.dismissPopupWindows()
                                            ToastUtils.showToastShot("请检查网络")
                                      }
                                })
                  }

            }

      }

      /**
       * Builds the contact-name popup only once. Its default text is whatever inputUser held at
       * that moment. Only a callback with type 2 saves the entered text.
       */
      private fun showInputUser() {
            if (mCommonInputUser == null) {
                  mCommonInputUser = CommonInputPopupWindows(this).apply {
                        setTitle("联系人")
                        setDesc("说明：联系人只能是商家联系人的姓名或姓名简称。如：李晓明、小李、晓明、李经理等。不能含有营销词、非法敏感词及不相关的词避免面临账号封禁止等风险。")
                        setLeftText("取消")
                        setInputDef(inputUser)
                        setRightText("保存", R.color.color_orange)
                        setSingleCallback { type, content ->
                              type?.let {
                                    if (it == 2) {
                                          // Type 0 tells requestEditUserInfo to save the contact
                                          // name.
                                          requestEditUserInfo(0, content as String)
                                    }
                              }
                        }
                  }
            }
            mCommonInputUser?.showPopupWindow(window)
      }

      /**
       * Mirrors showInputUser for the contact phone. Its default text is inputUserPhone at first
       * build, and type 2 saves with request type 1.
       */
      private fun showInputPhone() {
            if (mCommonInputPhone == null) {
                  mCommonInputPhone = CommonInputPopupWindows(this).apply {
                        setTitle("联系电话")
                        setDesc("说明:支持最多三个联系电话,联系电话支持的格式如: (010)xxxxxx,153xxxxxxxx,010-xxxxxxx 不支持其他中文字符或字母的出现。")
                        setLeftText("取消")
                        setInputDef(inputUserPhone)
                        setRightText("保存", R.color.color_orange)
                        setSingleCallback { type, content ->
                              type?.let {
                                    if (it == 2) {
                                          requestEditUserInfo(1, content as String)
                                    }
                              }
                        }
                  }
            }
            mCommonInputPhone?.showPopupWindow(window)
      }

      /**
       * Type 0 saves the contact name and any other value saves the phone. Success shows the
       * server's msg as a toast. A failure is silent, and only a network error shows a message.
       */
      private fun requestEditUserInfo(type: Int, text: String) {
            val request =
                    if (type == 0) ApiManager.getInstance().requestSetLinkUser(text) else ApiManager.getInstance().requestSetLinkPhone(text)

            request.compose(SchedulersUtil.applyApiSchedulers())
                    .subscribe(object : ApiSubscriber<BaseResponse<String>>() {
                          override fun onFailure(t: ApiException?) {

                          }

                          override fun onSubscribe(d: Disposable) {
                                addDisposable(d)
                          }

                          override fun onSuccess(t: BaseResponse<String>) {
                                t.msg?.let {
                                      ToastUtils.showCustomToast(it)
                                }
                          }

                          override fun onNetWorkError() {
                                ToastUtils.showToastShot("请检查网络")
                          }

                    })
      }

      /**
       * Starts five independent requests at once. They may finish in any order, and each fills one
       * field. Every subscription is registered with addDisposable, and none of them depends on
       * another's result.
       */
      override fun requestData() {
            ApiManager.getInstance()
                    .requestH5Url("/api/v1/sysconfig/getNewUserAgreement")
                    .compose(SchedulersUtil.applyApiSchedulers())
                    .subscribe(object : ApiSubscriber<BaseResponse<CommonModel>>() {
                          override fun onFailure(t: ApiException?) {
                          }

                          override fun onSubscribe(d: Disposable) {
                                addDisposable(d)
                          }

                          override fun onSuccess(t: BaseResponse<CommonModel>) {
                                // Success hides the loading popup. Failure leaves it as it is, so
                                // the popup may stay up after a failed call.
                                loadingPopupWindows?.dismissPopupWindows()
                                t.data?.let {
                                      // linkContent becomes the URL that the help link opens.
                                      userHelpUrl = it.linkContent
                                }
                          }

                          override fun onNetWorkError() {
                                ToastUtils.showToastShot("请检查网络")
                          }
                    })
            ApiManager.getInstance()
                    .requestH5Url("/api/v1/sysconfig/getStandardAgreement")
                    .compose(SchedulersUtil.applyApiSchedulers())
                    .subscribe(object : ApiSubscriber<BaseResponse<CommonModel>>() {
                          override fun onFailure(t: ApiException?) {

                          }

                          override fun onSubscribe(d: Disposable) {
                                addDisposable(d)
                          }

                          override fun onSuccess(t: BaseResponse<CommonModel>) {
                                loadingPopupWindows?.dismissPopupWindows()
                                t.data?.let {
                                      // linkContent becomes the URL that the announcement link
                                      // opens.
                                      standardAgreementUrl = it.linkContent
                                }
                          }

                          override fun onNetWorkError() {
                                ToastUtils.showToastShot("请检查网络")
                          }
                    })
            ApiManager.getInstance()
                    .requestTemplateCodeVarInfo()
                    .compose(SchedulersUtil.applyApiSchedulers())
                    .subscribe(object : ApiSubscriber<BaseResponse<TemplateCodeVarInfo>>() {
                          override fun onFailure(t: ApiException?) {
                                loadingPopupWindows?.dismissPopupWindows()
                          }

                          override fun onSubscribe(d: Disposable) {
                                addDisposable(d)
                          }

                          // Storing this object is what enables the preview button.
                          override fun onSuccess(t: BaseResponse<TemplateCodeVarInfo>) {
                                loadingPopupWindows?.dismissPopupWindows()
                                t.data?.let {
                                      templateCodeVarInfo = it
                                }
                          }

                          override fun onNetWorkError() {
                                loadingPopupWindows?.dismissPopupWindows()
                                ToastUtils.showToastShot("请检查网络")
                          }
                    })
            ApiManager.getInstance().requestGetLinkUser().compose(SchedulersUtil.applyApiSchedulers())
                    .subscribe(object : ApiSubscriber<BaseResponse<CommonModel>>() {
                          override fun onFailure(t: ApiException?) {
                                loadingPopupWindows?.dismissPopupWindows()
                          }

                          override fun onSubscribe(d: Disposable) {
                                addDisposable(d)
                          }

                          override fun onSuccess(t: BaseResponse<CommonModel>) {
                                // If data is null this sets inputUser to null, and a name popup
                                // built afterwards starts with that value.
                                inputUser = t.data?.content
                          }

                          override fun onNetWorkError() {
                                loadingPopupWindows?.dismissPopupWindows()
                                ToastUtils.showToastShot("请检查网络")
                          }
                    })
            ApiManager.getInstance().requestGetLinkPhone().compose(SchedulersUtil.applyApiSchedulers())
                    .subscribe(object : ApiSubscriber<BaseResponse<CommonModel>>() {
                          override fun onFailure(t: ApiException?) {
                                loadingPopupWindows?.dismissPopupWindows()
                          }

                          override fun onSubscribe(d: Disposable) {
                                addDisposable(d)
                          }

                          override fun onSuccess(t: BaseResponse<CommonModel>) {
                                // Same as the name call. This becomes the default text of the
                                // phone popup if that popup has not been built yet.
                                inputUserPhone = t.data?.content
                          }

                          override fun onNetWorkError() {
                                loadingPopupWindows?.dismissPopupWindows()
                                ToastUtils.showToastShot("请检查网络")
                          }
                    })

      }

      /**
       * Records the cursor position and the text length before the text is replaced, because
       * setText resets the selection. Both values are needed afterwards to put the cursor back.
       */
      private fun insert(drawable: Drawable, type: Int) {
            val selectionE = findViewById<EditText>(R.id.evTemplateDesc).selectionStart
            val oneLength = findViewById<EditText>(R.id.evTemplateDesc).text.length
            // The current Editable is cast to SpannableStringBuilder and passed with the cursor
            // and type. The builder's result replaces the whole body text.
            findViewById<EditText>(R.id.evTemplateDesc).setText(StringUtils.insertIconToString(
                    drawable,
                    selectionE,
                    findViewById<EditText>(R.id.evTemplateDesc).text as SpannableStringBuilder,
                    type))
            // Place the cursor after the inserted 7-character placeholder, or keep it if nothing was inserted
            if (selectionE + 7 > findViewById<EditText>(R.id.evTemplateDesc).text.length) {
                  // The end check runs first. With length 10 and the cursor at 5: if the text grew
                  // to 17, then 12 is not greater than 17 and the next checks decide. If nothing
                  // was inserted, 12 is greater than 10, so the cursor goes to the end (10).
                  findViewById<EditText>(R.id.evTemplateDesc).setSelection(findViewById<EditText>(R.id.evTemplateDesc).text.length)
            } else if (oneLength == findViewById<EditText>(R.id.evTemplateDesc).text.length) {
                  // Reached only when the length is unchanged and the cursor sits at least 7
                  // characters before the end. Length 20 with the cursor at 5 keeps the cursor at
                  // 5.
                  findViewById<EditText>(R.id.evTemplateDesc).setSelection(selectionE)
            } else {
                  // Normal case: length 10 becomes 17 with the cursor at 3, so the cursor moves to
                  // 10, just after the inserted placeholder.
                  findViewById<EditText>(R.id.evTemplateDesc).setSelection(selectionE + 7)
            }

      }

      /**
       * Creates the preview popup on first use and reuses it afterwards. The content is set before
       * each show, so the popup always displays the latest text.
       */
      private fun showSMSPreview(content: String) {
            if (mSMSPreviewPopupWindows == null) {
                  mSMSPreviewPopupWindows = SMSPreviewPopupWindows(this)
            }
            mSMSPreviewPopupWindows?.setContent(content)
            mSMSPreviewPopupWindows?.showPopupWindow(window)
      }

}
