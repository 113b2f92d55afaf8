package com.dalvovex.networkapi.api

import android.content.Context
import com.dalvovex.networkapi.api.apiutils.GsonUtils
import com.dalvovex.networkapi.api.base.BaseResponse
import com.dalvovex.networkapi.api.model.AppUserInfoModel
import com.dalvovex.networkapi.api.model.AuthIdCardInfoModel
import com.dalvovex.networkapi.api.model.AuthenticationInfoModel
import com.dalvovex.networkapi.api.model.BaiduCheckModel
import com.dalvovex.networkapi.api.model.BaiduCommonModel
import com.dalvovex.networkapi.api.model.BillDetailModel
import com.dalvovex.networkapi.api.model.BlackListQueryModel
import com.dalvovex.networkapi.api.model.CommonModel
import com.dalvovex.networkapi.api.model.ComnNuModel
import com.dalvovex.networkapi.api.model.CountModel
import com.dalvovex.networkapi.api.model.CustomerModel
import com.dalvovex.networkapi.api.model.FAQListModel
import com.dalvovex.networkapi.api.model.FeedBackQueryModel
import com.dalvovex.networkapi.api.model.GroupNameModel
import com.dalvovex.networkapi.api.model.HomeFlagTotalModel
import com.dalvovex.networkapi.api.model.IdentityModel
import com.dalvovex.networkapi.api.model.LoginModel
import com.dalvovex.networkapi.api.model.MessageModel
import com.dalvovex.networkapi.api.model.MsgSaveModel
import com.dalvovex.networkapi.api.model.MsgSaveTempModel
import com.dalvovex.networkapi.api.model.OrderPayDetail
import com.dalvovex.networkapi.api.model.OrderPayModel
import com.dalvovex.networkapi.api.model.PayHistoryModel
import com.dalvovex.networkapi.api.model.PayProductModel
import com.dalvovex.networkapi.api.model.PayTypeMudel
import com.dalvovex.networkapi.api.model.ReplyMsgModel
import com.dalvovex.networkapi.api.model.ReplySms
import com.dalvovex.networkapi.api.model.ReplySmsModel
import com.dalvovex.networkapi.api.model.ReplyUserMsgChatModel
import com.dalvovex.networkapi.api.model.ResonModel
import com.dalvovex.networkapi.api.model.SearchResult
import com.dalvovex.networkapi.api.model.SendDetail
import com.dalvovex.networkapi.api.model.SendDetailModel
import com.dalvovex.networkapi.api.model.SendSMS
import com.dalvovex.networkapi.api.model.SendSMSModel
import com.dalvovex.networkapi.api.model.SettingModel
import com.dalvovex.networkapi.api.model.SharedNetModel
import com.dalvovex.networkapi.api.model.SmsFailModel
import com.dalvovex.networkapi.api.model.SortBean
import com.dalvovex.networkapi.api.model.StoreSMSModel
import com.dalvovex.networkapi.api.model.StoreSms
import com.dalvovex.networkapi.api.model.TagGroup
import com.dalvovex.networkapi.api.model.Template
import com.dalvovex.networkapi.api.model.TemplateCodeVarInfo
import com.dalvovex.networkapi.api.model.TemplateModel
import com.dalvovex.networkapi.api.model.UserBlackAndContactModel
import com.dalvovex.networkapi.api.model.UserDataSunName
import com.dalvovex.networkapi.api.model.UserInfoModel
import com.dalvovex.networkapi.api.model.UserMessageQueryModel
import com.dalvovex.networkapi.api.model.UserMobileInfoModel
import com.dalvovex.networkapi.api.model.UserPhoneStatusModel
import com.dalvovex.networkapi.api.model.UserShowAuthTextModel
import com.dalvovex.networkapi.api.model.UserVipStatusModel
import com.dalvovex.networkapi.api.model.VersionModel
import com.dalvovex.networkapi.api.model.VipProtocolListDataModel
import com.dalvovex.networkapi.event.NeedLoginEvent
import com.dalvovex.networkapi.utils.StringUtils
import io.reactivex.Observable
import java.io.File
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.Response
import org.greenrobot.eventbus.EventBus
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The app's way to its backend: one method per request a screen makes, each building the request
 * body and calling the matching ApiManagerService endpoint. Requests are signed and carry the
 * access token through ApiManagerHttpClientInterceptor.
 *
 * Bodies are JSON objects; the field names are listed on each method. Common ones: mobile,
 * password, verCode; pageNo/pageSize for pages; beginIntoTime/endIntoTime ("yyyy-MM-dd HH:mm:ss")
 * for date filters; word for searches.
 *
 * Base URLs are read when the first request is made: system property `api.base.url` (default
 * UrlConstants.BASE_URL) for the backend and `baidu.base.url` (default the Baidu host the service
 * names) for the Baidu token and OCR calls; both end with "/".
 */
class ApiManager private constructor() {

    /**
     * A stable per-install id (kept in SharedPreferences by StringUtils.getDeviceUUID), sent as
     * the requestId header and used as the signing key. Null until setUUID is called.
     */
    @Volatile
    var uuid: String? = null
        private set

    fun setUUID(context: Context) {
        uuid = StringUtils.getDeviceUUID(context)
    }

    private val service: ApiManagerService by lazy {
        val client = OkHttpClient.Builder()
            .addInterceptor(ApiManagerHttpClientInterceptor)
            .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .build()
        retrofit(System.getProperty(PROP_API_BASE_URL, UrlConstants.BASE_URL)!!, client)
            .create(ApiManagerService::class.java)
    }

    /**
     * The Baidu calls: no app headers (they are not the app's backend), and the Baidu host the
     * service names is replaced with the configured Baidu base URL.
     */
    private val baiduService: ApiManagerService by lazy {
        val base = HttpUrl.get(System.getProperty(PROP_BAIDU_BASE_URL, BAIDU_DEFAULT_URL)!!)
        val client = OkHttpClient.Builder()
            .addInterceptor(BaiduHostInterceptor(base))
            .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .build()
        retrofit(base.toString(), client).create(ApiManagerService::class.java)
    }

    private fun retrofit(baseUrl: String, client: OkHttpClient): Retrofit {
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(GsonUtils.gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }

    // ------------------------------------------------------------------ bodies

    /** A JSON object of the given fields; null values are left out. */
    private fun body(vararg fields: Pair<String, Any?>): RequestBody {
        return RequestBody.create(JSON, GsonUtils.gson.toJson(linkedMapOf(*fields)))
    }

    /** A JSON object of the given parameters plus the given fields. */
    private fun body(params: Map<String, String?>, vararg fields: Pair<String, Any?>): RequestBody {
        val all = LinkedHashMap<String, Any?>(params)
        all.putAll(fields)
        return RequestBody.create(JSON, GsonUtils.gson.toJson(all))
    }

    /** A model written as JSON. */
    private fun modelBody(model: Any): RequestBody {
        return RequestBody.create(JSON, GsonUtils.gson.toJson(model))
    }

    private fun page(pageNo: Int, pageSize: Int, vararg fields: Pair<String, Any?>): RequestBody {
        return body("pageNo" to pageNo, "pageSize" to pageSize, *fields)
    }

    // ------------------------------------------------------------------ account

    /** Password login: the device parameters plus mobile, password. */
    fun requestLogin(mobile: String, password: String, params: Map<String, String?>): Observable<BaseResponse<LoginModel>> {
        return service.requestLogin(body(params, "mobile" to mobile, "password" to password))
    }

    /** SMS-code login: the device parameters plus mobile, verCode. */
    fun requestLoginVerCode(mobile: String, verCode: String, params: Map<String, String?>): Observable<BaseResponse<LoginModel>> {
        return service.requestLoginVerCode(body(params, "mobile" to mobile, "verCode" to verCode))
    }

    /** One-click login: the device parameters plus loginToken (the carrier's token). */
    fun requestAuthLogin(loginToken: String?, params: Map<String, String?>): Observable<BaseResponse<LoginModel>> {
        return service.requestAuthLogin(body(params, "loginToken" to loginToken))
            .flatMap(ApiManagerRequestAuthLoginMapper)
    }

    /** {mobile} */
    fun requestSendLoginVerCode(mobile: String): Observable<BaseResponse<String>> {
        return service.requestSendLoginVerCode(body("mobile" to mobile))
    }

    /** {mobile} */
    fun requestSendRegVerCode(mobile: String): Observable<BaseResponse<String>> {
        return service.requestSentRegVerCode(body("mobile" to mobile))
    }

    /** {mobile} */
    fun requestSendFindVerCode(mobile: String): Observable<BaseResponse<String>> {
        return service.requestSendFindVerCode(body("mobile" to mobile))
    }

    /** Register: {mobile, password, verCode} */
    fun requestRegAccountVerCode(mobile: String, password: String, verCode: String): Observable<BaseResponse<String>> {
        return service.requestRegAccountVerCode(body("mobile" to mobile, "password" to password, "verCode" to verCode))
    }

    /** Reset a forgotten password: {mobile, password, verCode} */
    fun requestResetPwd(mobile: String, password: String, verCode: String): Observable<BaseResponse<String>> {
        return service.requestResetPwd(body("mobile" to mobile, "password" to password, "verCode" to verCode))
    }

    /** Change the password while logged in: {password} */
    fun requestUpdatePswd(password: String): Observable<BaseResponse<String>> {
        return service.requestUpdatePswd(body("password" to password))
    }

    /** A server-hosted page's link (GET url, e.g. "/api/v1/sysconfig/getPrivacyStatement"). */
    fun requestH5Url(url: String): Observable<BaseResponse<CommonModel>> {
        return service.requestH5Url(url)
    }

    // ------------------------------------------------------------------ home, records

    fun requestHomeFlagTotal(): Observable<BaseResponse<HomeFlagTotalModel>> = service.requestHomeFlagTotal()

    fun requestHomeSmsReplyNum(): Observable<BaseResponse<Int>> = service.requestHomeSmsReplyNum()

    fun requestUnReadMsg(): Observable<BaseResponse<Int>> = service.requestUnReadMsg()

    fun requestHomeExistMyMsgs(): Observable<BaseResponse<CountModel>> = service.requestHomeExistMyMsgs()

    fun requestHomeBanner(): Observable<BaseResponse<ArrayList<CommonModel>>> = service.requestHomeBanner()

    /** The account's blacklisted numbers and customers (sendPage/getUserAllMobileKind). */
    fun requestGetUserBlackAndContacts(): Observable<BaseResponse<ArrayList<UserBlackAndContactModel>>> {
        return service.requestGetUserBlacksAndContacts()
    }

    /** {word} */
    fun requestHomeSearchList(word: String): Observable<BaseResponse<ArrayList<SearchResult>>> {
        return service.requestHomeSearchList(body("word" to word))
    }

    /** One number's messages: {pageNo, pageSize, word} */
    fun requestMTMsgListSearch(pageNo: Int, pageSize: Int, word: String): Observable<BaseResponse<SendDetailModel>> {
        return service.requestMTMsgListSearch(page(pageNo, pageSize, "word" to word))
    }

    /** Marks one sent message replied (isMark) or not: GET mtMsg/markFlag/{id} or mtMsg/markNoFlag/{id}. */
    fun requestMarkFlagDetailItem(id: String, isMark: Boolean): Observable<BaseResponse<String>> {
        return if (isMark) service.requestMarkFlagDetailItem(id) else service.requestNoMarkFlagDetailItem(id)
    }

    /** Why a message failed: {code (the carrier's report code), mobile, status} */
    fun requestFailDesc(code: String?, mobile: String?, status: String): Observable<BaseResponse<SmsFailModel>> {
        return service.requestFailDesc(body("code" to code, "mobile" to mobile, "status" to status))
    }

    /** Send tasks: {beginIntoTime, endIntoTime, pageNo, pageSize, status} */
    fun requestSmsHistoryList(beginIntoTime: String, endIntoTime: String, pageNo: Int, pageSize: Int, status: Int): Observable<BaseResponse<SendDetailModel>> {
        return service.requestSmsHistoryList(
            page(pageNo, pageSize, "beginIntoTime" to beginIntoTime, "endIntoTime" to endIntoTime, "status" to status)
        )
    }

    /** Marks one send task replied (isMark) or not: GET mtTask/markFlag/{id} or mtTask/markNoFlag/{id}. */
    fun requestMarkFlagHistoryItem(id: String, isMark: Boolean): Observable<BaseResponse<String>> {
        return if (isMark) service.requestMarkFlagHistoryItem(id) else service.requestNoMarkFlagHistoryItem(id)
    }

    /** Send tasks by number or content (mtTask/searchBox): {pageNo, pageSize, word} */
    fun requestSearchSendHistoryList(pageNo: Int, pageSize: Int, word: String): Observable<BaseResponse<ArrayList<SendDetail>>> {
        return service.requestSendHistoryList(page(pageNo, pageSize, "word" to word))
    }

    /**
     * Sent messages: {beginIntoTime, endIntoTime, pageNo, pageSize, status, kind, msgListId (the
     * send task, empty for all)}; status and kind -1 mean any.
     */
    fun requestMTMsgList(
        beginIntoTime: String, endIntoTime: String, pageNo: Int, pageSize: Int,
        status: Int, kind: Int, msgListId: String?
    ): Observable<BaseResponse<SendDetailModel>> {
        return service.requestMTMsgList(
            page(
                pageNo, pageSize, "beginIntoTime" to beginIntoTime, "endIntoTime" to endIntoTime,
                "status" to status, "kind" to kind, "msgListId" to msgListId
            )
        )
    }

    /** Sent messages not marked yet: {beginIntoTime, endIntoTime, pageNo, pageSize, status, kind} */
    fun requestMTNoMarkMsgList(
        beginIntoTime: String, endIntoTime: String, pageNo: Int, pageSize: Int, status: Int, kind: Int
    ): Observable<BaseResponse<SendDetailModel>> {
        return service.requestMTNoMarkMsgList(
            page(
                pageNo, pageSize, "beginIntoTime" to beginIntoTime, "endIntoTime" to endIntoTime,
                "status" to status, "kind" to kind
            )
        )
    }

    /** Marks every message of the filter replied: {beginIntoTime, endIntoTime, status, kind} */
    fun requestAllMark(beginIntoTime: String, endIntoTime: String, status: Int, kind: Int): Observable<BaseResponse<String>> {
        return service.requestAllMark(
            body("beginIntoTime" to beginIntoTime, "endIntoTime" to endIntoTime, "status" to status, "kind" to kind)
        ).flatMap(ApiManagerRequestAllMarkMapper)
    }

    // ------------------------------------------------------------------ send

    fun requestGetDefaultTemplateText(): Observable<BaseResponse<Template>> {
        return service.requestGetDefaultTemplateText(body())
    }

    fun requestGetSendWay(): Observable<BaseResponse<CommonModel>> = service.requestGetSendWay()

    /** {smsStatus, flashMsgStatus, voiceStatus}, each 1 on, 0 off. */
    fun requestSetSendWay(smsStatus: Int, flashMsgStatus: Int, voiceStatus: Int): Observable<BaseResponse<String>> {
        return service.requestSetSendWay(
            body("smsStatus" to smsStatus, "flashMsgStatus" to flashMsgStatus, "voiceStatus" to voiceStatus)
        )
    }

    fun requestTemplateCodeVarInfo(): Observable<BaseResponse<TemplateCodeVarInfo>> = service.requestTemplateCodeVarInfo()

    fun requestUserVipStatus(): Observable<BaseResponse<UserVipStatusModel>> = service.requestUserVipStatus()

    /**
     * Sends a notice: the SendSMS model, {noticeType, phoneList, scheduleTime (0: now), content,
     * templateName, tempId, source}.
     */
    fun requestSendSMS(
        noticeType: Int, phones: ArrayList<SendSMSModel>, scheduleTime: Long?,
        tempName: String, tempContent: String, tempId: Int
    ): Observable<BaseResponse<String>> {
        val sms = SendSMS(noticeType, phones, scheduleTime ?: 0L, tempContent, tempName, tempId)
        return service.requestSendSMS(modelBody(sms))
    }

    /** The kind of each number (customer, blacklisted, ...): {mobiles: [..]} */
    fun requestCheckPhoneUser(mobiles: ArrayList<String>): Observable<BaseResponse<UserPhoneStatusModel>> {
        return service.requestCheckPhoneUser(body("mobiles" to mobiles))
            .flatMap(ApiManagerRequestCheckPhoneUserMapper)
    }

    /** Baidu OAuth token (client credentials). Not an envelope answer. */
    fun requestBaiduToken(): Observable<BaiduCommonModel> {
        return baiduService.requestBaiduToken(BAIDU_GRANT_TYPE, BAIDU_API_KEY, BAIDU_SECRET_KEY)
            .flatMap(ApiManagerRequestBaiduTokenMapper)
    }

    /** Baidu number OCR of a base64 image. Not an envelope answer. */
    fun requestBaiduCheck(image: String, accessToken: String): Observable<BaiduCheckModel> {
        return baiduService.requestBaiduCheck(image, true, accessToken)
            .flatMap(ApiManagerRequestBaiduCheckMapper)
    }

    fun requestGetGroups(): Observable<BaseResponse<ArrayList<GroupNameModel>>> = service.requestGetGroups()

    /** The customers of the groups (sendPage/getContactsByGroupName): {groupNames: "A,B"} */
    fun requestGroupsUsers(groupNames: String): Observable<BaseResponse<ArrayList<UserBlackAndContactModel>>> {
        return service.requestGetGroupUsers(body("groupNames" to groupNames))
    }

    /** {pageNo, pageSize} */
    fun requestSelectContentTemplateList(pageNo: Int, pageSize: Int): Observable<BaseResponse<TemplateModel>> {
        return service.requestSelectContentTemplateList(page(pageNo, pageSize))
    }

    /** Drafts: {pageNo, pageSize} */
    fun requestStoreSmsList(pageNo: Int, pageSize: Int): Observable<BaseResponse<StoreSMSModel>> {
        return service.requestStoreSmsList(page(pageNo, pageSize))
    }

    fun requestStoreSmsDelete(id: Int): Observable<BaseResponse<String>> = service.requestStoreSmsDelete(id.toString())

    fun requestStoreSMS(id: Int): Observable<BaseResponse<StoreSms>> = service.requestStoreSMS(id.toString())

    /**
     * Saves a draft: the MsgSaveTempModel, {noticeType, draftDetailList (code, name, kind,
     * contactId, mobile, honorificTitle, shortName, surname), scheduleTime (0: none),
     * templateContent, templateName, templateId, source}.
     */
    fun requestSMSSave(
        noticeType: Int, phones: ArrayList<SendSMSModel>, scheduleTime: Long?,
        templateName: String, templateContent: String, templateId: Int
    ): Observable<BaseResponse<String>> {
        val details = ArrayList<MsgSaveModel>()
        for (p in phones) {
            details.add(MsgSaveModel(p.code, p.name, p.kind, p.contactId, p.phone, p.honorificTitle, p.shortName, p.surname))
        }
        val draft = MsgSaveTempModel(noticeType, details, scheduleTime ?: 0L, templateContent, templateName, templateId)
        return service.requestSMSSave(modelBody(draft))
    }

    /** Saves edited content as a template: {content} */
    fun requestSaveContentToTemp(content: String): Observable<BaseResponse<String>> {
        return service.requestSaveContentToTemp(body("content" to content))
    }

    // ------------------------------------------------------------------ replies

    /** {beginIntoTime, endIntoTime, pageNo, pageSize} */
    fun requestReplayGetList(beginIntoTime: String, endIntoTime: String, pageNo: Int, pageSize: Int): Observable<BaseResponse<ReplySmsModel>> {
        return service.requestReplayGetList(page(pageNo, pageSize, "beginIntoTime" to beginIntoTime, "endIntoTime" to endIntoTime))
    }

    /** Replies from a number: {mobile, pageNo, pageSize} */
    fun requestReplaySearchList(mobile: String, pageNo: Int, pageSize: Int): Observable<BaseResponse<ReplySmsModel>> {
        return service.requestReplaySearchList(page(pageNo, pageSize, "mobile" to mobile))
    }

    fun requestReplayReadMsg(id: Int): Observable<BaseResponse<String>> = service.requestReplayReadMsg(id.toString())

    fun requestReplayMsgAllRead(): Observable<BaseResponse<String>> = service.requestReplayMsgAllRead()

    fun requestReplaySmsDelete(id: Int): Observable<BaseResponse<String>> = service.requestReplaySmsDelete(id.toString())

    fun requestReplayMsgDetail(id: Int): Observable<BaseResponse<ReplySms>> = service.requestReplayMsgDetail(id.toString())

    /** The conversation with a number (reply/chatList): {mobile} */
    fun requestReplyChatList(mobile: String?): Observable<BaseResponse<ArrayList<ReplyUserMsgChatModel>>> {
        return service.requestReplyChatMsgList(body("mobile" to mobile))
    }

    /** Reply templates (contentTemplate/getReplyTemplateList): {pageNo, pageSize} */
    fun requestReplyMsgModelsList(pageNo: Int, pageSize: Int): Observable<BaseResponse<ReplyMsgModel>> {
        return service.requestGetReplyMsgModels(page(pageNo, pageSize))
    }

    /** {content, msgId (the reply answered), mobile, name, tempId, contactId} */
    fun requestSubmitReplyMsg(
        content: String, msgId: String, mobile: String?, name: String?, tempId: String, contactId: String?
    ): Observable<BaseResponse<String>> {
        return service.requestSubmitReplyMsg(
            body(
                "content" to content, "msgId" to msgId, "mobile" to mobile, "name" to name,
                "tempId" to tempId, "contactId" to contactId
            )
        )
    }

    /** Blacklists a sender (blacklist/replySaveBlacklist): {mobile, name} */
    fun addUserInBlack(mobile: String?, name: String?): Observable<BaseResponse<String>> {
        return service.addUserInBlack(body("mobile" to mobile, "name" to name))
            .flatMap(ApiManagerAddUserInBlackMapper)
    }

    // ------------------------------------------------------------------ templates

    /** {pageNo, pageSize} */
    fun requestPassContentTemplateList(pageNo: Int, pageSize: Int): Observable<BaseResponse<TemplateModel>> {
        return service.requestPassContentTemplateList(page(pageNo, pageSize))
    }

    /** {pageNo, pageSize} */
    fun requestAuditContentTemplateList(pageNo: Int, pageSize: Int): Observable<BaseResponse<TemplateModel>> {
        return service.requestAuditContentTemplateList(page(pageNo, pageSize))
            .flatMap(ApiManagerRequestAuditContentTemplateListMapper)
    }

    /** {pageNo, pageSize} */
    fun requestNoPassContentTemplateList(pageNo: Int, pageSize: Int): Observable<BaseResponse<TemplateModel>> {
        return service.requestNoPassContentTemplateList(page(pageNo, pageSize))
    }

    fun requestDeleteTemplateByID(id: Int): Observable<BaseResponse<String>> = service.requestDeleteTemplateByID(id.toString())

    /** The new order of the templates: {ids: [..]} */
    fun requestTemplateSort(ids: ArrayList<String>): Observable<BaseResponse<String>> {
        return service.requestTemplateSort(body("ids" to ids))
    }

    fun requestGetLinkUser(): Observable<BaseResponse<CommonModel>> = service.requestGetLinkUser()

    fun requestGetLinkPhone(): Observable<BaseResponse<CommonModel>> = service.requestGetLinkPhone()

    /** The sign-off name: {value} */
    fun requestSetLinkUser(value: String): Observable<BaseResponse<String>> {
        return service.requestSetLinkUser(body("value" to value))
    }

    /** The sign-off phone: {value} */
    fun requestSetLinkPhone(value: String): Observable<BaseResponse<String>> {
        return service.requestSetLinkPhone(body("value" to value))
    }

    /**
     * Creates a template (contentTemplate/save) or, when isEdit, updates template templateId
     * (contentTemplate/update): {templateType, templateId, name, content}.
     */
    fun requestCreateTemplate(
        templateType: Int, isEdit: Boolean, content: String, name: String, templateId: String
    ): Observable<BaseResponse<String>> {
        return if (isEdit) {
            service.requestEditTemplate(
                body("templateType" to templateType, "templateId" to templateId, "name" to name, "content" to content)
            )
        } else {
            service.requestCreateTemplate(body("templateType" to templateType, "name" to name, "content" to content))
        }
    }

    /** Industries. */
    fun requestCategoryList(): Observable<BaseResponse<ArrayList<Template>>> {
        return service.requestCategoryList(body()).flatMap(ApiManagerRequestCategoryListMapper)
    }

    /** An industry's templates: {pageNo, pageSize, industryId} */
    fun requestTemplateList(pageNo: Int, pageSize: Int, industryId: Int): Observable<BaseResponse<TemplateModel>> {
        return service.requestTemplateList(page(pageNo, pageSize, "industryId" to industryId))
    }

    /** Industry templates by word: {pageNo, pageSize, word} */
    fun requestSearchTemplateList(pageNo: Int, pageSize: Int, word: String): Observable<BaseResponse<TemplateModel>> {
        return service.requestSearchTemplateList(page(pageNo, pageSize, "word" to word))
    }

    fun requestDownloadTemplateByID(id: Int): Observable<BaseResponse<String>> = service.requestDownloadTemplateByID(id.toString())

    // ------------------------------------------------------------------ customers, blacklist

    /** Customers (contact/getList), or those matching word (contact/searchList): {pageNo, pageSize, word} */
    fun requestCustomerManagementList(pageNo: Int, pageSize: Int, word: String? = null): Observable<BaseResponse<CustomerModel>> {
        return if (word.isNullOrEmpty()) {
            service.requestCustomerManagementList(page(pageNo, pageSize))
        } else {
            service.requestCustomerManagementListSerach(page(pageNo, pageSize, "word" to word))
        }
    }

    fun requestTagGroupList(): Observable<BaseResponse<ArrayList<TagGroup>>> = service.requestTagGroupList()

    /** Customers of a group: {pageNo, pageSize, tagGroup} */
    fun requestSelectByGroupList(pageNo: Int, pageSize: Int, tagGroup: String?): Observable<BaseResponse<CustomerModel>> {
        return service.requestSelectByGroupList(page(pageNo, pageSize, "tagGroup" to tagGroup))
    }

    /** The customer with this number: {mobile} */
    fun getUserInfoByMobile(mobile: String): Observable<BaseResponse<UserMobileInfoModel>> {
        return service.getUserInfoByMobile(body("mobile" to mobile)).flatMap(ApiManagerGetUserInfoByMobileMapper)
    }

    /** A name split into its parts: {name} */
    fun getUserRname(name: String): Observable<BaseResponse<UserDataSunName>> {
        return service.getUserRname(body("name" to name)).flatMap(ApiManagerGetUserRnameMapper)
    }

    /**
     * Creates a customer (contact/save) or, when contactId is set, updates it (contact/update):
     * {contactId, province, city, area, address, mobile, name, sex (1 man, 2 woman),
     * honorificTitle, birthday, groupName, remark, isEdit, shortName, surname}.
     */
    fun requestCreateCustomer(
        contactId: String, province: String, city: String, area: String, address: String,
        mobile: String, name: String, sex: Int, honorificTitle: String, birthday: String,
        groupName: String, remark: String, isEdit: Boolean, shortName: String?, surname: String?
    ): Observable<BaseResponse<String>> {
        val fields = arrayOf(
            "contactId" to contactId.ifEmpty { null }, "province" to province, "city" to city, "area" to area,
            "address" to address, "mobile" to mobile, "name" to name, "sex" to sex,
            "honorificTitle" to honorificTitle, "birthday" to birthday, "groupName" to groupName,
            "remark" to remark, "isEdit" to isEdit, "shortName" to shortName, "surname" to surname
        )
        return if (contactId.isEmpty()) {
            service.requestCreateCustomer(body(*fields)).flatMap(ApiManagerRequestCreateCustomerMapper)
        } else {
            service.requestUpDateCustomer(body(*fields)).flatMap(ApiManagerRequestUpDateCustomerMapper)
        }
    }

    fun requestUserDelete(contactId: String): Observable<BaseResponse<String>> = service.requestUserDelete(contactId)

    /** {pageNo, pageSize} */
    fun requestBlackListQuery(pageNo: Int, pageSize: Int): Observable<BaseResponse<BlackListQueryModel>> {
        return service.requestBlackListQuery(page(pageNo, pageSize)).flatMap(ApiManagerRequestBlackListQueryMapper)
    }

    fun requestDelBlackListById(id: Int): Observable<BaseResponse<String>> = service.requestDelBlackListById(id)

    /**
     * Adds a number to the blacklist (blacklist/save) or, for an existing entry (id >= 0),
     * updates it (blacklist/update): {id, mobile, memo}.
     */
    fun requestSaveBlackList(id: Int, mobile: String, memo: String): Observable<BaseResponse<String>> {
        return if (id < 0) {
            service.requestBlackListSave(body("mobile" to mobile, "memo" to memo))
        } else {
            service.requestBlackListUpdate(body("id" to id, "mobile" to mobile, "memo" to memo))
        }
    }

    /** {word} */
    fun requestBlackListSearch(word: String): Observable<BaseResponse<BlackListQueryModel>> {
        return service.requestBlackListSearch(body("word" to word)).flatMap(ApiManagerRequestBlackListSearchMapper)
    }

    // ------------------------------------------------------------------ money

    fun requestUserInfo(): Observable<BaseResponse<UserInfoModel>> = service.requestUserInfo()

    fun requestPayItemList(): Observable<BaseResponse<PayProductModel>> = service.requestPayItemList(body())

    /** Payment ways (order/getPayWayList). */
    fun requestPayTypList(): Observable<BaseResponse<ArrayList<PayTypeMudel>>> = service.requestPayTypeList(body())

    /** The tariff note (userConfig/getUserPriceDescription). */
    fun getTariffShow(): Observable<BaseResponse<String>> {
        return service.requestShowTariff().flatMap(ApiManagerGetTariffShowMapper)
    }

    /** A recharge order for a package: {productNo, payType}; the answer is the order number. */
    fun requestCreateOrder(productNo: Int, payType: Int): Observable<BaseResponse<String>> {
        return service.requestCreateOrder(body("productNo" to productNo, "payType" to payType))
    }

    /** {orderNo, payType} */
    fun requestOrderPrepay(orderNo: String, payType: Int): Observable<BaseResponse<OrderPayModel>> {
        return service.requestOrderPrepay(body("orderNo" to orderNo, "payType" to payType))
    }

    fun requestOrderPayDetail(orderId: String): Observable<BaseResponse<OrderPayDetail>> = service.requestOrderPayDetail(orderId)

    /** POST params as a JSON object to url. */
    fun requestCommonData(url: String, params: Map<String, String?>): Observable<BaseResponse<String>> {
        return service.requestCommonData(url, body(params)).flatMap(ApiManagerRequestCommonDataMapper)
    }

    /**
     * Recharge (type 0), bonus (1) or deduction (2) history (order/getPayHistoryList):
     * {beginIntoTime, endIntoTime, pageNo, pageSize, type}.
     */
    fun requestPayHistoryTypeList(
        beginIntoTime: String, endIntoTime: String, pageNo: Int, pageSize: Int, type: Int
    ): Observable<BaseResponse<PayHistoryModel>> {
        return service.requestPayHistoryTypeList(
            URL_PAY_HISTORY_TYPE_LIST,
            page(pageNo, pageSize, "beginIntoTime" to beginIntoTime, "endIntoTime" to endIntoTime, "type" to type)
        )
    }

    /** {pageNo, pageSize} */
    fun requestBillListQuery(pageNo: Int, pageSize: Int): Observable<BaseResponse<ArrayList<BillDetailModel>>> {
        return service.requestBillListQuery(page(pageNo, pageSize)).flatMap(ApiManagerRequestBillListQueryMapper)
    }

    fun requestVipProtocolListData(): Observable<BaseResponse<VipProtocolListDataModel>> = service.requestVipProtocolListData()

    /** Whether the account may open VIP (vipRecord/openVipCondition). */
    fun requestUserCanOpenVip(): Observable<BaseResponse<Boolean>> = service.requestUserIsCanOpenVip()

    /** {payType}; the answer is the order number. */
    fun requestCreateVipOpenOrder(payType: Int): Observable<BaseResponse<String>> {
        return service.requestCreateVipOpenOrder(body("payType" to payType))
    }

    /** Pays the VIP deposit order (order/payDeposit): {payType, orderNo} */
    fun requestPayVipOrder(payType: Int, orderNo: String): Observable<BaseResponse<OrderPayModel>> {
        return service.requestPayOpenVipOrder(body("payType" to payType, "orderNo" to orderNo))
    }

    /** Asks for the VIP deposit back (vipRecord/returnDeposit). */
    fun requestReturnDeposit(): Observable<BaseResponse<String>> = service.requestReturnDepositVip()

    // ------------------------------------------------------------------ profile, authentication

    fun getUserAuthShowText(): Observable<BaseResponse<UserShowAuthTextModel>> {
        return service.getUserAuthShowText().flatMap(ApiManagerGetUserAuthShowTextMapper)
    }

    fun requestGetPersonalInfo(): Observable<BaseResponse<AppUserInfoModel>> = service.requestGetPersonalInfo()

    /**
     * Uploads a picture as the multipart part "file"; type says what it is (1 a feedback photo,
     * which goes to complaintSuggest/upload; others to file/upload) and is sent as ?type=.
     * The answer's filePath is the stored picture's URL.
     */
    fun requestUploadPic(type: Int, file: File): Observable<BaseResponse<CommonModel>> {
        val url = (if (type == UPLOAD_TYPE_FEEDBACK) UrlConstants.REQUEST_COMPLAINT_SUGGEST_UPLOAD else UrlConstants.REQUEST_UPLOAD_FILE) +
                "?type=" + type
        val part = MultipartBody.Part.createFormData("file", file.name, RequestBody.create(IMAGE, file))
        return service.requestUploadPic(url, part)
    }

    /** {headImg (the uploaded avatar's URL), industryCategory, trueName} */
    fun requestSetUserInfo(headImg: String?, industryCategory: String, trueName: String): Observable<BaseResponse<String>> {
        return service.requestSetUserInfo(
            body("headImg" to headImg, "industryCategory" to industryCategory, "trueName" to trueName)
        )
    }

    fun requestGetCategory(): Observable<BaseResponse<ArrayList<TagGroup>>> = service.requestGetCategory()

    /** {category} */
    fun requestAddCategory(category: String): Observable<BaseResponse<String>> {
        return service.requestAddCategory(body("category" to category)).flatMap(ApiManagerRequestAddCategoryMapper)
    }

    fun requestIdentityAuth(): Observable<BaseResponse<IdentityModel>> = service.requestIdentityAuth()

    /** The IdentityModel as it is. */
    fun requestSubmitIdentityAuth(identity: IdentityModel): Observable<BaseResponse<String>> {
        return service.requestSubmitIdentityAuth(modelBody(identity))
    }

    fun requestLogoutAuthentication(): Observable<BaseResponse<String>> = service.requestLogoutAuthentication()

    fun requestAuthentication(): Observable<BaseResponse<AuthenticationInfoModel>> {
        return service.requestAuthentication().flatMap(ApiManagerRequestAuthenticationMapper)
    }

    /** The AuthIdCardInfoModel as it is. */
    fun requestSubmitAuthenticationInfoModel(info: AuthIdCardInfoModel): Observable<BaseResponse<String>> {
        return service.requestSubmitAuthenticationInfoModel(modelBody(info))
    }

    fun requestLogoutIdCardAuth(): Observable<BaseResponse<String>> = service.requestLogoutIdCardAuth()

    fun requestGetExpressAuthStatus(): Observable<BaseResponse<ResonModel>> = service.requestGetExpressAuthStatus()

    /** Express companies (express/getList). */
    fun getExpressListData(): Observable<BaseResponse<ArrayList<SortBean>>> {
        return service.requestGetExpressList().flatMap(ApiManagerGetExpressListDataMapper)
    }

    /** The express company of a waybill number: {number} */
    fun getCom(number: String): Observable<BaseResponse<ComnNuModel>> {
        return service.getCom(body("number" to number)).flatMap(ApiManagerGetComMapper)
    }

    /** Courier certification: {code, number (the waybill), kdniaoCode, company, brandName, shortName} */
    fun requestCourierExpress(
        code: String, number: String, kdniaoCode: String, company: String, brandName: String, shortName: String
    ): Observable<BaseResponse<ResonModel>> {
        return service.requestCourierExpress(
            body(
                "code" to code, "number" to number, "kdniaoCode" to kdniaoCode, "company" to company,
                "brandName" to brandName, "shortName" to shortName
            )
        ).flatMap(ApiManagerRequestCourierExpressMapper)
    }

    fun requestUserQR(): Observable<BaseResponse<CommonModel>> = service.requestUserQR()

    /** Share links (shareLink/getShareLink). */
    fun requestSharedData(): Observable<BaseResponse<ArrayList<SharedNetModel>>> = service.getSharedData(body())

    // ------------------------------------------------------------------ notices, FAQ, feedback, settings

    /** Notices (notice/getList): {pageNo, pageSize} */
    fun requestUserMessageQuery(pageNo: Int, pageSize: Int): Observable<BaseResponse<UserMessageQueryModel>> {
        return service.requestUserMsgQuery(page(pageNo, pageSize))
    }

    fun requestMarkAllReadMsg(): Observable<BaseResponse<String>> = service.requestMarkAllReadMsg()

    fun requestDelMessageById(id: Int): Observable<BaseResponse<String>> = service.requestDelMessageById(id)

    fun requestUserMessageById(id: Int): Observable<BaseResponse<MessageModel>> = service.requestUserMessageById(id)

    fun requestReadMessageById(id: Int): Observable<BaseResponse<String>> = service.requestReadMessageById(id)

    fun requestAvailableList(): Observable<BaseResponse<ArrayList<CommonModel>>> {
        return service.requestAvailableList().flatMap(ApiManagerRequestAvailableListMapper)
    }

    /** A FAQ group's questions: {pageNo, pageSize, groupId} */
    fun requestFAQList(pageNo: Int, pageSize: Int, groupId: Int): Observable<BaseResponse<FAQListModel>> {
        return service.requestFAQList(page(pageNo, pageSize, "groupId" to groupId))
    }

    fun requestAvailableItem(id: Int): Observable<BaseResponse<CommonModel>> {
        return service.requestAvailableItem(id.toString()).flatMap(ApiManagerRequestAvailableItemMapper)
    }

    /** {content} */
    fun requestSubmitAsk(content: String): Observable<BaseResponse<String>> {
        return service.requestSubmitAsk(body("content" to content))
    }

    /** {content, contact, image (an uploaded photo's URL), type (0 complaint, 1 suggestion)} */
    fun requestFeedBackSave(content: String, contact: String, image: String?, type: Int): Observable<BaseResponse<String>> {
        return service.requestFeedBackSave(body("content" to content, "contact" to contact, "image" to image, "type" to type))
    }

    /** {pageNo, pageSize} */
    fun requestFeedBackQuery(pageNo: Int, pageSize: Int): Observable<BaseResponse<FeedBackQueryModel>> {
        return service.requestFeedBackQuery(page(pageNo, pageSize))
    }

    fun requestUserSettingInfo(): Observable<BaseResponse<SettingModel>> = service.requestUserSettingInfo()

    /**
     * One app setting (userConfig/setAppUserSetInfo): {type (0 blacklist prompt, 1 remove
     * duplicates, 2 voice cue, 3 voice interval), status (1/0, or the seconds for type 3)}.
     */
    fun requestSetUserSetting(type: Int, status: Int): Observable<BaseResponse<String>> {
        return service.requestSetUserSetting(URL_SET_APP_USER_SET_INFO, body("type" to type, "status" to status))
    }

    /** The newest version (version/check). */
    fun getNewVersion(): Observable<BaseResponse<VersionModel>> {
        return service.requestNewVersion().flatMap(ApiManagerGetNewVersionMapper)
    }

    /** Rewrites requests for the Baidu host the service names to the configured Baidu base URL. */
    private class BaiduHostInterceptor(private val base: HttpUrl) : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            val url = request.url()
            if (url.host() != HttpUrl.get(BAIDU_DEFAULT_URL).host()) {
                return chain.proceed(request)
            }
            val target = url.newBuilder()
                .scheme(base.scheme())
                .host(base.host())
                .port(base.port())
                .encodedPath(base.encodedPath().removeSuffix("/") + url.encodedPath())
                .build()
            return chain.proceed(request.newBuilder().url(target).build())
        }
    }

    companion object {
        const val PROP_API_BASE_URL = "api.base.url"
        const val PROP_BAIDU_BASE_URL = "baidu.base.url"
        const val BAIDU_DEFAULT_URL = "https://aip.baidubce.com/"

        private const val TIMEOUT_SECONDS = 20L
        private const val UPLOAD_TYPE_FEEDBACK = 1

        /** The @Url endpoints no UrlConstants entry names. */
        private const val URL_PAY_HISTORY_TYPE_LIST = "/api/v1/order/getPayHistoryList"
        private const val URL_SET_APP_USER_SET_INFO = "/api/v1/userConfig/setAppUserSetInfo"

        private const val BAIDU_GRANT_TYPE = "client_credentials"
        private const val BAIDU_API_KEY = "YOUR_BAIDU_API_KEY"
        private const val BAIDU_SECRET_KEY = "YOUR_BAIDU_SECRET_KEY"

        /** Signing key while no uuid is set yet. */
        private const val SIGN_FALLBACK_KEY = "android"
        private const val HMAC_SHA256 = "HmacSHA256"

        private val JSON: MediaType = MediaType.get("application/json; charset=utf-8")
        private val IMAGE: MediaType = MediaType.get("image/*")

        @get:JvmName("sharedInstance")
        val instance: ApiManager by lazy { ApiManager() }

        @JvmStatic
        fun getInstance(): ApiManager = instance

        @Volatile
        private var token: String? = null

        private val loginRequested = AtomicBoolean(false)

        /** The access token sent as x-access-token; null when logged out. */
        val accessToken: String?
            get() = token

        @JvmStatic
        fun setAccessToken(accessToken: String?) {
            token = accessToken
            if (!accessToken.isNullOrEmpty()) {
                loginRequested.set(false)
            }
        }

        /**
         * HmacSHA256 of nonce + timeStamp, as lower-case hex. The key is the per-install uuid (the
         * requestId header), or "android" before setUUID: the code holds no other secret.
         */
        @JvmStatic
        fun getSignature(nonce: String, timeStamp: String): String {
            val key = instance.uuid.takeUnless { it.isNullOrEmpty() } ?: SIGN_FALLBACK_KEY
            val mac = Mac.getInstance(HMAC_SHA256)
            mac.init(SecretKeySpec(key.toByteArray(Charsets.UTF_8), HMAC_SHA256))
            val digest = mac.doFinal((nonce + timeStamp).toByteArray(Charsets.UTF_8))
            val hex = StringBuilder(digest.size * 2)
            for (b in digest) {
                hex.append(String.format("%02x", b.toInt() and 0xff))
            }
            return hex.toString()
        }

        /**
         * The server refused the token (code 401): asks the app, once until a new token is set, to
         * log in again (NeedLoginEvent).
         */
        internal fun onTokenRefused() {
            if (loginRequested.compareAndSet(false, true)) {
                EventBus.getDefault().post(NeedLoginEvent())
            }
        }
    }
}
