/*
 * Declares the HTTP API this client uses: sign-in and verification codes, SMS templates, drafts
 * and sending, replies, contacts and blacklists, billing and orders, VIP status, notices, FAQs and
 * Baidu OCR. Retrofit turns each declared method into a request: the annotation gives the verb and
 * path, and the parameters become the path, query, form fields or body. Most calls send a prebuilt
 * RequestBody and get back an Observable of BaseResponse around a model from the model package.
 * The two calls to aip.baidubce.com use absolute URLs and return Baidu's own models without that
 * wrapper. The methods share no state and need no call order.
 */
package com.dalvovex.networkapi.api

import com.dalvovex.networkapi.api.base.BaseResponse
import com.dalvovex.networkapi.api.model.AppUserInfoModel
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
import com.dalvovex.networkapi.api.model.LoadMobilesModel
import com.dalvovex.networkapi.api.model.LoginModel
import com.dalvovex.networkapi.api.model.MessageModel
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
import com.dalvovex.networkapi.api.model.SendDetailViewModel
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
import com.dalvovex.networkapi.api.model.UserBlackMobilesModel
import com.dalvovex.networkapi.api.model.UserDataSunName
import com.dalvovex.networkapi.api.model.UserInfoModel
import com.dalvovex.networkapi.api.model.UserMessageQueryModel
import com.dalvovex.networkapi.api.model.UserMobileInfoModel
import com.dalvovex.networkapi.api.model.UserPhoneStatusModel
import com.dalvovex.networkapi.api.model.UserShowAuthTextModel
import com.dalvovex.networkapi.api.model.UserVipStatusModel
import com.dalvovex.networkapi.api.model.VersionModel
import com.dalvovex.networkapi.api.model.VipProtocolListDataModel

import io.reactivex.Observable

import java.util.ArrayList

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface ApiManagerService {
    /**
     * 请求登录
     */
    @POST("/api/v1/userLogin")
    fun requestLogin(
        @Body body: RequestBody
    ): Observable<BaseResponse<LoginModel>>


    /**
     * 请求登录验证码
     */
    @POST("/api/v1/loginVerificationCode")
    fun requestLoginVerCode(
        @Body body: RequestBody
    ): Observable<BaseResponse<LoginModel>>


    /**
     * 请求一键登录
     */
    @POST("/api/v1/loginTokenVerify")
    fun requestAuthLogin(
        @Body body: RequestBody
    ): Observable<BaseResponse<LoginModel>>

    /**
     * 请求用户注册验证码
     */
    @POST("/api/v1/regAccountVerificationCode")
    fun requestRegAccountVerCode(
        @Body body: RequestBody
    ): Observable<BaseResponse<String>>


    /**
     * 获取草稿短信详情
     */
    @GET("/api/v1/draft/getInfo/{id}")
    fun requestStoreSMS(
        @Path("id") id:String
    ): Observable<BaseResponse<StoreSms>>

    /**
     * 获取百度token
     */
    @GET("https://aip.baidubce.com/oauth/2.0/token")
    fun requestBaiduToken(
        @Query("grant_type")grant_type:String,
        @Query("client_id")client_id:String,
        @Query("client_secret")client_secret:String
    ):Observable<BaiduCommonModel>


    /**
     * 发送注册验证码
     */
    @POST("/api/v1/sendRegAccountVerificationCode")
    fun requestSentRegVerCode(
        @Body body: RequestBody
    ): Observable<BaseResponse<String>>


    /**
     * 请求发送登录验证码
     */
    @POST("/api/v1/sendLoginVerificationCode")
    fun requestSendLoginVerCode(
        @Body body: RequestBody
    ): Observable<BaseResponse<String>>


    /**
     * 请求发送找回密码验证码
     */
    @POST("/api/v1/sendFindPswdVerificationCode")
    fun requestSendFindVerCode(
        @Body body: RequestBody
    ): Observable<BaseResponse<String>>

    /**
     * 请求重置密码
     */
    @POST("/api/v1/resetPswdVerificationCode")
    fun requestResetPwd(
        @Body body: RequestBody
    ): Observable<BaseResponse<String>>


    /**
     * 获取VIP申请说明
     */
    @GET("/api/v1/sysconfig/getApplyVipExplain")
    fun requestVipProtocolListData(): Observable<BaseResponse<VipProtocolListDataModel>>


    /**
     * 获取用户vip状态
     */
    @GET("/api/v1/userInfo/getVipExamStatus")
    fun requestUserVipStatus(): Observable<BaseResponse<UserVipStatusModel>>


    /**
     * 检查新版本
     */
    @POST("/api/v1/version/check")
    fun requestNewVersion(): Observable<BaseResponse<VersionModel>>


    /**
     * 获取发送模版列表
     */
    @POST("/api/v1/sendPage/getSendTemplateList")
    fun requestSelectContentTemplateList(@Body body: RequestBody): Observable<BaseResponse<TemplateModel>>


    /**
     * 获取行业模版列表
     */
    @POST("/api/v1/IndustryTemplate/getList")
    fun requestTemplateList(@Body body: RequestBody): Observable<BaseResponse<TemplateModel>>


    /**
     * 获取行业列表
     */
    @POST("/api/v1/Industry/getAvailableList")
    fun requestCategoryList(@Body body: RequestBody): Observable<BaseResponse<ArrayList<Template>>>


    /**
     * 获取搜索模版列表
     */
    @POST("/api/v1/IndustryTemplate/getList")
    fun requestSearchTemplateList(@Body body: RequestBody): Observable<BaseResponse<TemplateModel>>


    /**
     * 下载行业模版
     */
    @GET("/api/v1/IndustryTemplate/downloadTemplate/{id}")
    fun requestDownloadTemplateByID(@Path("id") id:String):Observable<BaseResponse<String>>



    /**
     * 获取待审核模版列表
     */
    @POST("/api/v1/contentTemplate/getAuditList")
    fun requestAuditContentTemplateList(@Body body:RequestBody): Observable<BaseResponse<TemplateModel>>


    /**
     * 获取不通过审核模版列表
     */
    @POST("/api/v1/contentTemplate/getRejectList")
    fun requestNoPassContentTemplateList(@Body body:RequestBody): Observable<BaseResponse<TemplateModel>>


    /**
     * 获取通过审核模版列表
     */
    @POST("/api/v1/contentTemplate/getPassList")
    fun requestPassContentTemplateList(@Body body:RequestBody): Observable<BaseResponse<TemplateModel>>


    /**
     * 保存模版
     */
    @POST("/api/v1/contentTemplate/save")
    fun requestCreateTemplate(@Body body:RequestBody):Observable<BaseResponse<String>>


    /**
     * 编辑模版
     */
    @POST("/api/v1/contentTemplate/update")
    fun requestEditTemplate(@Body body:RequestBody):Observable<BaseResponse<String>>

    /**
     * 删除模版
     */
    @GET("/api/v1/contentTemplate/del/{id}")
    fun requestDeleteTemplateByID(@Path("id")id:String):Observable<BaseResponse<String>>


    /**
     * 模版保存到
     */
    @POST("/api/v1/contentTemplate/saveTo")
    fun requestSaveContentToTemp(@Body body: RequestBody): Observable<BaseResponse<String>>

    /**
     * 获取临时存储短信
     */
    @POST("/api/v1/draft/getList")
    fun requestStoreSmsList(@Body body:RequestBody): Observable<BaseResponse<StoreSMSModel>>


    /**
     * 删除临时存储短信
     */
    @GET("/api/v1/draft/del/{id}")
    fun requestStoreSmsDelete(@Path("id")id:String):Observable<BaseResponse<String>>


    /**
     * 获取默认不同运营商模版
     */
    @POST("/api/v1/sendPage/getDefaultPassList")
    fun requestGetDefaultTemplateText(@Body body:RequestBody):Observable<BaseResponse<Template>>


    /**
     * 获取模版变量信息
     */
    @GET("/api/v1/sysconfig/getAllTemplateVarInfo")
    fun requestTemplateCodeVarInfo(): Observable<BaseResponse<TemplateCodeVarInfo>>


    /**
     * 修改模版排序
     */
    @POST("/api/v1/contentTemplate/contentTemplateSort")
    fun requestTemplateSort(@Body body: RequestBody):Observable<BaseResponse<String>>


    /**
     * 快递公司列表
     */
    @POST("/api/v1/express/getList")
    fun requestGetExpressList():Observable<BaseResponse<ArrayList<SortBean>>>

    /**
     * 获取快递公司
     */
    @POST("/api/v1/express/getCom")
    fun getCom(@Body body: RequestBody):Observable<BaseResponse<ComnNuModel>>

    /**
     * 内容预览
     */
    @FormUrlEncoded
    @POST("/api/v1/sendPage/contentPreview")
    fun requestContentPreview(@Field("content") contentMd: String): Observable<BaseResponse<String>>


    /**
     * 短信标签
     */
    @POST("/api/v1/selectItem/getTagGroupSelectItems")
    fun requestTagGroupList():Observable<BaseResponse<ArrayList<TagGroup>>>


    /**
     * 获取H5链接
     */
    @GET
    fun requestH5Url(@Url url:String):Observable<BaseResponse<CommonModel>>


    /**
     * 通用POST请求
     */
    @POST
    fun requestCommonData(@Url url:String,@Body body: RequestBody):Observable<BaseResponse<String>>


    /**
     * 修改用户设置
     */
    @POST
    fun requestSetUserSetting(@Url url:String,@Body body: RequestBody):Observable<BaseResponse<String>>


    /**
     * 按类型获取消费记录
     */
    @POST
    fun requestPayHistoryTypeList(@Url url:String,@Body body: RequestBody):Observable<BaseResponse<PayHistoryModel>>


    /**
     * 首页banner列表
     */
    @POST("/api/v1/getHomeBannerList")
    fun requestHomeBanner():Observable<BaseResponse<ArrayList<CommonModel>>>


    /**
     * 是否有我的消息
     */
    @POST("/api/v1/getExistMyMsgs")
    fun requestHomeExistMyMsgs():Observable<BaseResponse<CountModel>>


    /**
     * 首页搜索
     */
    @POST("/api/v1/searchBox")
    fun requestHomeSearchList(@Body body: RequestBody):Observable<BaseResponse<ArrayList<SearchResult>>>


    /**
     * 退还VIP押金
     */
    @POST("/api/v1/vipRecord/returnDeposit")
    fun requestReturnDepositVip():Observable<BaseResponse<String>>

    /**
     * 首页标记总数
     */
    @POST("/api/v1/getHomeFlagTotal")
    fun requestHomeFlagTotal():Observable<BaseResponse<HomeFlagTotalModel>>


    /**
     * 首页未读回复短信数
     */
    @POST("/api/v1/reply/unreadNum")
    fun requestHomeSmsReplyNum():Observable<BaseResponse<Int>>


    /**
     * 获取app用户信息
     */
    @POST("/api/v1/userInfo/getPersonalInfo")
    fun requestGetPersonalInfo():Observable<BaseResponse<AppUserInfoModel>>


    /**
     * 设置app个人信息
     */
    @POST("/api/v1/userInfo/setPersonalInfo")
    fun requestSetUserInfo(@Body body: RequestBody):Observable<BaseResponse<String>>


    /**
     * 获取行业
     */
    @POST("/api/v1/userInfo/getCategory")
    fun requestGetCategory():Observable<BaseResponse<ArrayList<TagGroup>>>


    /**
     * 添加行业
     */
    @POST("/api/v1/userInfo/diyCategory")
    fun requestAddCategory(@Body body: RequestBody):Observable<BaseResponse<String>>


    /**
     * 获取个人认证信息
     */
    @POST("/api/v1/userInfo/getIdCardAuthenticationInfo")
    fun requestAuthentication():Observable<BaseResponse<AuthenticationInfoModel>>


    /**
     * 获取认证状态
     */
    @POST("/api/v1/express/getAuditStatus")
    fun requestGetExpressAuthStatus():Observable<BaseResponse<ResonModel>>


    /**
     * 获取个人信息
     */
    @GET("/webapi/v1/userInfo/getInfo")
    fun requestUserInfo():Observable<BaseResponse<UserInfoModel>>


    /**
     * 首页获取个人信息
     */
    @POST("/api/v1/userInfo/getUserBaseInfo")
    fun requestUserInfoNew():Observable<BaseResponse<UserInfoModel>>


    /**
     * 是否满足开通VIP条件
     */
    @POST("/api/v1/vipRecord/openVipCondition")
    fun requestUserIsCanOpenVip():Observable<BaseResponse<Boolean>>


    /**
     * 个人信息修改密码
     */
    @POST("/api/v1/userInfo/updatePswd")
    fun requestUpdatePswd(@Body body: RequestBody):Observable<BaseResponse<String>>


    /**
     * 企业认证信息
     */
    @POST("/api/v1/userInfo/getIdentityAuth")
    fun requestIdentityAuth():Observable<BaseResponse<IdentityModel>>


    /**
     * 提交企业认证
     */
    @POST("/api/v1/userInfo/submitIdentityAuth")
    fun requestSubmitIdentityAuth(@Body body: RequestBody):Observable<BaseResponse<String>>


    /**
     * 获取月账单列表
     */
    @POST("/api/v1/report/getAppMonthBillList")
    fun requestPayHistoryList(@Body body: RequestBody):Observable<BaseResponse<PayHistoryModel>>


    /**
     * 上传照片
     */
    @Multipart
    @POST
    fun requestUploadPic(@Url url:String,@Part body: MultipartBody.Part):Observable<BaseResponse<CommonModel>>


    /**
     * 获取对应id的订单详情
     */
    @GET("/api/v1/order/info/{id}")
    fun requestOrderPayDetail(@Path("id") id:String):Observable<BaseResponse<OrderPayDetail>>


    /**
     * 设置个人信息认证
     */
    @POST("/api/v1/userInfo/submitIdCardAuthInfo")
    fun requestSubmitAuthenticationInfoModel(@Body body: RequestBody):Observable<BaseResponse<String>>


    /**
     * 退出个人认证
     */
    @POST("/api/v1/userInfo/logoutIdCardAuth")
    fun requestLogoutIdCardAuth():Observable<BaseResponse<String>>


    /**
     * 退出企业认证
     */
    @POST("/api/v1/userInfo/logoutIdentityAuth")
    fun requestLogoutAuthentication():Observable<BaseResponse<String>>


    /**
     * 获取认证显示文案
     */
    @POST("/api/v1/userInfo/getAuthentication")
    fun getUserAuthShowText():Observable<BaseResponse<UserShowAuthTextModel>>


    /**
     * 百度OCR
     */
    @FormUrlEncoded
    @Headers("Content-Type:application/x-www-form-urlencoded")
    @POST("https://aip.baidubce.com/rest/2.0/ocr/v1/numbers")
    fun requestBaiduCheck(
        @Field("image") image:String,
        @Field("detect_direction") detect_direction:Boolean,
        @Query("access_token")access_token:String
    ):Observable<BaiduCheckModel>


    /**
     * 根据手机号获取联系人
     */
    @POST("/api/v1/contact/getOneRecordByMobile")
    fun getUserInfoByMobile(@Body body:RequestBody):Observable<BaseResponse<UserMobileInfoModel>>


    /**
     * 获取我的二维码
     */
    @POST("/api/v1/userInfo/getUserQrcodeInfo")
    fun requestUserQR():Observable<BaseResponse<CommonModel>>


    /**
     * 获取用户设置列表
     */
    @GET("/api/v1/userConfig/getAppUserSetInfo")
    fun requestUserSettingInfo():Observable<BaseResponse<SettingModel>>


    /**
     * 获取系统黑名单发送手机号列表
     */
    @POST("/api/v1/sendPage/loadBlacklist")
    fun requestUserBlacks():Observable<BaseResponse<ArrayList<UserBlackMobilesModel>>>


    /**
     * 获取所有用户
     */
    @POST("/api/v1/sendPage/getUserAllMobileKind")
    fun requestGetUserBlacksAndContacts():Observable<BaseResponse<ArrayList<UserBlackAndContactModel>>>


    /**
     * 获取联系人列表
     */
    @POST("/api/v1/sendPage/getContactsByGroupName")
    fun requestGetGroupUsers(@Body body:RequestBody):Observable<BaseResponse<ArrayList<UserBlackAndContactModel>>>


    /**
     * 获取分组名称
     */
    @POST("/api/v1/sendPage/getGroupNames")
    fun requestGetGroups():Observable<BaseResponse<ArrayList<GroupNameModel>>>


    /**
     * 根据手机号获取截取名字
     */
    @POST("/api/v1/contact/simplifyName")
    fun getUserRname(@Body body:RequestBody):Observable<BaseResponse<UserDataSunName>>


    /**
     * 设置点睛签名
     */
    @POST("/api/v1/userConfig/setTemplateLinkNameValue")
    fun requestSetLinkUser(@Body body:RequestBody):Observable<BaseResponse<String>>


    /**
     * 获取点睛签名
     */
    @POST("/api/v1/userConfig/getTemplateLinkNameValue")
    fun requestGetLinkUser():Observable<BaseResponse<CommonModel>>


    /**
     * 设置点睛电话
     */
    @POST("/api/v1/userConfig/setTemplateLinkPhoneValue")
    fun requestSetLinkPhone(@Body body: RequestBody):Observable<BaseResponse<String>>


    /**
     * 获取点睛电话
     */
    @POST("/api/v1/userConfig/getTemplateLinkPhoneValue")
    fun requestGetLinkPhone():Observable<BaseResponse<CommonModel>>


    /**
     * 设置发送线路
     */
    @POST("/api/v1/sendPage/setCurrentSendWay")
    fun requestSetSendWay(@Body body: RequestBody):Observable<BaseResponse<String>>


    /**
     * 获取发送线路
     */
    @POST("/api/v1/sendPage/getCurrentSendWay")
    fun requestGetSendWay():Observable<BaseResponse<CommonModel>>


    /**
     * 单黑大客户
     */
    @POST("/api/v1/sendPage/getBatchMobileKind")
    fun requestCheckPhoneUser(@Body body:RequestBody):Observable<BaseResponse<UserPhoneStatusModel>>


    /**
     * 提交发送短信
     */
    @POST("/api/v1/sendPage/submitSms")
    fun requestSendSMS(@Body body:RequestBody):Observable<BaseResponse<String>>



    /**
     * 黑名单列表保存
     */
    @POST("/api/v1/blacklist/replySaveBlacklist")
    fun addUserInBlack(@Body body: RequestBody):Observable<BaseResponse<String>>


    /**
     * 客户管理模块
     */
    @POST("/api/v1/contact/getList")
    fun requestCustomerManagementList(@Body body:RequestBody):Observable<BaseResponse<CustomerModel>>

    /**
     * 通过Tag查询
     */
    @POST("/api/v1/contact/getListByTagGroup")
    fun requestSelectByGroupList(@Body body:RequestBody):Observable<BaseResponse<CustomerModel>>

    /**
     * 客户管理模块 查询
     */
    @POST("/api/v1/contact/searchList")
    fun requestCustomerManagementListSerach(@Body body:RequestBody):Observable<BaseResponse<CustomerModel>>

    /**
     * 客户管理模块 修改
     */
    @POST("/api/v1/contact/update")
    fun requestUpDateCustomer(@Body body:RequestBody):Observable<BaseResponse<String>>

    /**
     * 客户管理模块 删除
     */
    @GET("/api/v1/contact/del/{contactId}")
    fun requestUserDelete(@Path("contactId") contactId:String):Observable<BaseResponse<String>>


    /**
     * 新建客户
     */
    @POST("/api/v1/contact/save")
    fun requestCreateCustomer(@Body body:RequestBody):Observable<BaseResponse<String>>


    /**
     * 新建分组
     */
    @POST("/api/v1/contact/getList")
    fun requestCreateGroup(@Body body:RequestBody):Observable<BaseResponse<String>>


    /**
     * 发送模块信息
     */
    @POST("/api/v1/mtMsg/getList")
    fun requestMTMsgList(@Body body:RequestBody):Observable<BaseResponse<SendDetailModel>>

    /**
     * 发送模块信息查询Flag
     */
    @POST("/api/v1/mtMsg/searchMsg")
    fun requestMTMsgListSearch(@Body body:RequestBody):Observable<BaseResponse<SendDetailModel>>

    /**
     * 未标记flag
     */
    @POST("/api/v1/mtMsg/getNoMarkFlagList")
    fun requestMTNoMarkMsgList(@Body body:RequestBody):Observable<BaseResponse<SendDetailModel>>

    /**
     * 发送记录
     */
    @POST("/api/v1/mtTask/getList")
    fun requestSmsHistoryList(@Body body:RequestBody):Observable<BaseResponse<SendDetailModel>>

    /**
     * 发送记录搜索
     */
    @POST("/api/v1/mtTask/searchBox")
    fun requestSendHistoryList(@Body body:RequestBody):Observable<BaseResponse<ArrayList<SendDetail>>>

    /**
     * 发送详情
     */
    @GET("/api/v1/mtMsg/info/{id}")
    fun requestSmsDetailViewList(@Path("id")id:String):Observable<BaseResponse<SendDetailViewModel>>


    /**
     * 回复列表
     */
    @POST("/api/v1/reply/getList")
    fun requestReplayGetList(@Body body:RequestBody):Observable<BaseResponse<ReplySmsModel>>


    /**
     * 回复列表搜索
     */
    @POST("/api/v1/reply/searchBox")
    fun requestReplaySearchList(@Body body:RequestBody):Observable<BaseResponse<ReplySmsModel>>


    /**获取账号黑名单查询列表
     *
     */
    @POST("/api/v1/blacklist/getList")
    fun requestBlackListQuery(@Body body:RequestBody):Observable<BaseResponse<BlackListQueryModel>>


    /**获取单条黑名单
     *
     */
    @POST("/api/v1/blacklist/searchBox")
    fun requestBlackListSearch(@Body body:RequestBody):Observable<BaseResponse<BlackListQueryModel>>


    /**
     * 添加账号黑名单
     */
    @POST("/api/v1/blacklist/save")
    fun requestBlackListSave(@Body body:RequestBody):Observable<BaseResponse<String>>


    /**删除黑名单
     *
     */
    @GET("/api/v1/blacklist/del/{id}")
    fun requestDelBlackListById(@Path("id") id:Int):Observable<BaseResponse<String>>


    /**
     * 更新账号黑名单
     */
    @POST("/api/v1/blacklist/update")
    fun requestBlackListUpdate(@Body body:RequestBody):Observable<BaseResponse<String>>


    /**
     * 反馈列表
     */
    @POST("/api/v1/complaintSuggest/getList")
    fun requestFeedBackQuery(@Body body:RequestBody):Observable<BaseResponse<FeedBackQueryModel>>


    /**
     * 反馈保存
     */
    @POST("/api/v1/complaintSuggest/save")
    fun requestFeedBackSave(@Body body:RequestBody):Observable<BaseResponse<String>>


    /**
     * 回复列表标记已读
     */
    @GET("/api/v1/reply/markRead/{id}")
    fun requestReplayReadMsg(@Path("id") id:String):Observable<BaseResponse<String>>


    /**
     * 回复列表标记删除
     */
    @GET("/api/v1/reply/del/{id}")
    fun requestReplaySmsDelete(@Path("id") id:String):Observable<BaseResponse<String>>


    /**
     * 回复列表标记已读
     */
    @GET("/api/v1/reply/markRead/{id}")
    fun requestReplayDel(@Path("id")id:String):Observable<BaseResponse<String>>


    /**
     * 回复列表单条查询
     */
    @GET("/api/v1/reply/getInfo/{id}")
    fun requestReplayMsgDetail(@Path("id")id:String):Observable<BaseResponse<ReplySms>>


    /**
     * 回复列表全部已读
     */
    @POST("/api/v1/reply/batchRead")
    fun requestReplayMsgAllRead():Observable<BaseResponse<String>>


    /**
     * 回复短信失败原因
     */
    @POST("/api/v1/reply/chatError")
    fun requestFailDesc(@Body body:RequestBody):Observable<BaseResponse<SmsFailModel>>


    /**
     * 标记状态
     */
    @GET("/api/v1/mtTask/markFlag/{id}")
    fun requestMarkFlagHistoryItem(@Path("id")id:String):Observable<BaseResponse<String>>


    /**
     * 参见模块标记flag
     */
    @GET("/api/v1/mtMsg/markFlag/{id}")
    fun requestMarkFlagDetailItem(@Path("id")id:String):Observable<BaseResponse<String>>


    /**
     * 取消标记状态
     */
    @GET("/api/v1/mtTask/markNoFlag/{id}")
    fun requestNoMarkFlagHistoryItem(@Path("id")id:String):Observable<BaseResponse<String>>


    /**
     * 参见模块取消标记flag
     */
    @GET("/api/v1/mtMsg/markNoFlag/{id}")
    fun requestNoMarkFlagDetailItem(@Path("id")id:String):Observable<BaseResponse<String>>


    /**
     * 批量标记flag
     */
    @POST("/api/v1/mtMsg/batchMarkFlag")
    fun requestAllMark(@Body body:RequestBody):Observable<BaseResponse<String>>


    /**
     * 回复聊天记录
     */
    @POST("/api/v1/reply/chatList")
    fun requestReplyChatMsgList(@Body body:RequestBody):Observable<BaseResponse<ArrayList<ReplyUserMsgChatModel>>>


    /**
     * 提交回复内容
     */
    @POST("/api/v1/sendPage/submitReplySms")
    fun requestSubmitReplyMsg(@Body body:RequestBody):Observable<BaseResponse<String>>


    /**
     * 获取可以回复内容模版
     */
    @POST("/api/v1/contentTemplate/getReplyTemplateList")
    fun requestGetReplyMsgModels(@Body body:RequestBody):Observable<BaseResponse<ReplyMsgModel>>


    /**
     * 账单记录
     */
    @POST("/api/v1/bill/getList")
    fun requestBillListQuery(@Body body:RequestBody):Observable<BaseResponse<ArrayList<BillDetailModel>>>


    /**
     * 套餐价格列表
     */
    @POST("/api/v1/packagePrice/getList")
    fun requestPayItemList(@Body body: RequestBody):Observable<BaseResponse<PayProductModel>>

    /**
     * 获取支付类型列表
     */
    @POST("/api/v1/order/getPayWayList")
    fun requestPayTypeList(@Body body: RequestBody):Observable<BaseResponse<ArrayList<PayTypeMudel>>>

    /**
     * 预支付接口
     */
    @POST("/api/v1/order/prepay")
    fun requestOrderPrepay(@Body body: RequestBody):Observable<BaseResponse<OrderPayModel>>


    /**
     * 保存订单接口
     */
    @POST("/api/v1/order/save")
    fun requestCreateOrder(@Body body: RequestBody):Observable<BaseResponse<String>>


    /**
     * 修改订单接口
     */
    @POST("/api/v1/order/update")
    fun requestUpDateOrder(@Body body: RequestBody):Observable<BaseResponse<String>>


    /**
     * 保存草稿接口
     */
    @POST("/api/v1/draft/save")
    fun requestSMSSave(@Body body: RequestBody):Observable<BaseResponse<String>>


    /**
     * This overload posts to the same draft path as the RequestBody version above, but as a
     * form-encoded body. Retrofit writes each list element as a repeated field, so ["138", "139"]
     * is sent as mobiles=138&mobiles=139. Kotlin allows both methods under one name because their
     * parameter types differ, so the argument type chooses which encoding is sent.
     */
    @FormUrlEncoded
    @POST("/api/v1/draft/save")
    fun requestSMSSave(@Field("mobiles") mobiles: ArrayList<String>): Observable<BaseResponse<String>>


    /**
     * 支付开通VIP押金
     */
    @POST("/api/v1/order/payDeposit")
    fun requestPayOpenVipOrder(@Body body: RequestBody):Observable<BaseResponse<OrderPayModel>>


    /**
     * 创建开通VIP订单
     */
    @POST("/api/v1/order/createVipOrder")
    fun requestCreateVipOpenOrder(@Body body: RequestBody):Observable<BaseResponse<String>>


    /**
     * 获取常见问题分组列表
     */
    @POST("/api/v1/faqGroup/getAvailableList")
    fun requestAvailableList():Observable<BaseResponse<ArrayList<CommonModel>>>


    /**
     * 获取常见问题详情
     */
    @GET("/api/v1/faq/info/{id}")
    fun requestAvailableItem(@Path("id")id:String):Observable<BaseResponse<CommonModel>>


    /**
     * 未读站内信数
     */
    @POST("/api/v1/notice/unreadNum")
    fun requestUnReadMsg():Observable<BaseResponse<Int>>


    /**
     * 快递员认证
     */
    @POST("/api/v1/express/courierCertificate")
    fun requestCourierExpress(@Body body: RequestBody):Observable<BaseResponse<ResonModel>>


    /**
     * 获取分享链接
     */
    @POST("/api/v1/shareLink/getShareLink")
    fun getSharedData(@Body body: RequestBody):Observable<BaseResponse<ArrayList<SharedNetModel>>>


    /**
     * 常见问题列表
     */
    @POST("/api/v1/faq/getList")
    fun requestFAQList(@Body body: RequestBody):Observable<BaseResponse<FAQListModel>>


    /**
     * 全部已读消息
     */
    @POST("/api/v1/notice/markAllRead")
    fun requestMarkAllReadMsg():Observable<BaseResponse<String>>


    /**
     * 站内信列表
     */
    @POST("/api/v1/notice/getList")
    fun requestUserMsgQuery(@Body body: RequestBody):Observable<BaseResponse<UserMessageQueryModel>>


    /**
     * 站内信单条查询
     */
    @GET("/api/v1/notice/info/{id}")
    fun requestUserMessageById(@Path("id")id:Int):Observable<BaseResponse<MessageModel>>


    /**
     * 站内信单条标记已读
     */
    @GET("/api/v1/notice/markRead/{id}")
    fun requestReadMessageById(@Path("id") id:Int):Observable<BaseResponse<String>>


    /**
     * 站内信单条删除
     */
    @GET("/api/v1/notice/del/{id}")
    fun requestDelMessageById(@Path("id") id:Int):Observable<BaseResponse<String>>


    /**
     * 提交问题
     */
    @POST("/api/v1/question/save")
    fun requestSubmitAsk(@Body body: RequestBody):Observable<BaseResponse<String>>


    /**
     * 显示资费说明
     */
    @POST("/api/v1/userConfig/getUserPriceDescription")
    fun requestShowTariff():Observable<BaseResponse<String>>


    /**
     * 按类型加载手机号
     */
    @POST("/api/v1/sendPage/loadMobilesBykind")
    fun requestLoadMobiles():Observable<BaseResponse<LoadMobilesModel>>


    /**
     * 加载联系人
     */
    @POST("/api/v1/sendPage/loadContact")
    fun requestLoadContact():Observable<BaseResponse<ArrayList<String>>>


}
