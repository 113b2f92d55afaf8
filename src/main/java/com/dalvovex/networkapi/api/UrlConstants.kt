/*
 * Holds the app's network endpoint addresses as compile-time string constants in one object: a
 * base URL, many server-relative paths grouped by feature under /api/v1 (and one under
 * /webapi/v1), and a few absolute URLs on outside hosts. Nothing here runs logic; callers read a
 * constant and combine it with BASE_URL when issuing a request. Relative paths begin with a slash,
 * so under standard URL resolution they keep only the scheme, host and port of BASE_URL. Paths
 * containing a brace-wrapped segment such as {id} or {contactId} are templates whose segment has
 * to be replaced before use.
 */
package com.dalvovex.networkapi.api

/**
 * Being an object with only const vals, it holds no state and needs no initialization order; each
 * const is inlined into the bytecode of every use site, so after changing a value every module
 * that reads it must be rebuilt, and the values are allowed as annotation arguments.
 */
object UrlConstants {


    /**
     * Root against which the relative paths below are resolved. The trailing slash and explicit
     * port are part of the value; under standard resolution a path starting with a slash replaces
     * everything after the port, so "/api/v1/userLogin" resolves to the same scheme, host and port
     * 8123 with path /api/v1/userLogin.
     */
    const val BASE_URL = "https://api-server.example:8123/"

    /**
     * The leading slash makes this path start from the host root: because BASE_URL's own path is
     * only "/", nothing is lost now, but if BASE_URL carried a path prefix such as "/v2/", that
     * prefix would be dropped for this and every other slash-led path here.
     */
    const val REQUEST_GET_VIP_EXAM_STATUS = "/api/v1/userInfo/getVipExamStatus"

    //网络截单
    const val GET_ORDER_NUM_BAIDU = "https://m.baidu.com/from=844b/s?word="
    /**
     * Unlike the relative paths, this is a full URL with its own scheme and host, so resolving it
     * against BASE_URL yields it unchanged; its /oauth/2.0/token path follows the usual OAuth 2.0
     * token-endpoint layout.
     */
    const val REQUEST_BAIDU_TOKEN = "https://aip.baidubce.com/oauth/2.0/token"
    /**
     * Same outside host as the token URL above and, being absolute, equally independent of
     * BASE_URL; changing BASE_URL does not move either of them.
     */
    const val REQUEST_BAIDU_BCE = "https://aip.baidubce.com/rest/2.0/ocr/v1/numbers"

    /**
     * Differs from REQUEST_SEND_LOGIN_VER_CODE only by the "send" prefix in the path, so the two
     * values are easy to confuse when editing.
     */
    const val REQUEST_VER_CODE_LOGIN = "/api/v1/loginVerificationCode"

    /**
     * Separate from both the code-based login path above and REQUEST_LOGIN_REGISTER; three
     * distinct login-related paths exist, and each constant must keep pointing at its own server
     * route.
     */
    const val REQUEST_AUTH_LOGIN = "/api/v1/loginTokenVerify"

    /**
     * This and the next path share the /api/v1/userInfo prefix, as do most account-related
     * constants below; no shared prefix constant is used, so moving that prefix on the server
     * means editing each value separately.
     */
    const val REQUEST_DIY_CATEGORY= "/api/v1/userInfo/diyCategory"

    const val REQUEST_GET_CATEGORY= "/api/v1/userInfo/getCategory"

    /**
     * Lives under /api/v1/report, the only constant in this object that uses that prefix.
     */
    const val REQUEST_MONTH_BILL_LIST= "/api/v1/report/getAppMonthBillList"

    /**
     * Under /api/v1/userConfig, a prefix shared with the signature and phone getters and setters
     * further down and with the price description path.
     */
    const val REQUEST_GET_APP_USER_SET_INFO= "/api/v1/userConfig/getAppUserSetInfo"
    /**
     * Equals REQUEST_SEND_REG_VER_CODE's path without the "send" prefix, with "reg" lowercased
     * accordingly.
     */
    const val REQUEST_REGISTER_ACCOUNT = "/api/v1/regAccountVerificationCode"
    /**
     * Not a simple prefix pair with REQUEST_SEND_FIND_PWD_VC: this path says "reset" where that
     * one says "sendFind", and both abbreviate password as "Pswd", so searching for one by the
     * other's wording will miss it.
     */
    const val REQUEST_RESET_PWD = "/api/v1/resetPswdVerificationCode"
    /**
     * First of three send-code paths that all follow the pattern
     * "/api/v1/send...VerificationCode"; the matching paths without "send" are at
     * REQUEST_VER_CODE_LOGIN and REQUEST_REGISTER_ACCOUNT.
     */
    const val REQUEST_SEND_LOGIN_VER_CODE = "/api/v1/sendLoginVerificationCode"
    /**
     * Its value is REQUEST_REGISTER_ACCOUNT's path with "send" prepended and the following letter
     * capitalized, "reg" becoming "Reg".
     */
    const val REQUEST_SEND_REG_VER_CODE = "/api/v1/sendRegAccountVerificationCode"
    /**
     * The only one of the three send paths whose constant name shortens the ending to VC; the
     * value itself spells out VerificationCode, so look it up by value rather than by name.
     */
    const val REQUEST_SEND_FIND_PWD_VC = "/api/v1/sendFindPswdVerificationCode"

    /**
     * Sits directly under /api/v1 like the verification-code paths above, not under
     * /api/v1/userInfo where the password, identity and personal-info paths below live.
     */
    const val REQUEST_LOGIN_REGISTER = "/api/v1/userLogin"

    // 更新密码
    const val REQUEST_UPDATE_PSWD = " /api/v1/userInfo/updatePswd"

    //个人认证
    const val REQUEST_IDENTITY_AUTH = "/api/v1/userInfo/getIdentityAuth"

    //实名认证
    const val REQUEST_GET_AUTH_SHOW = "/api/v1/userInfo/getAuthentication"

    //个人认证提交
    const val REQUEST_SUBMIT_IDENTITY_AUTH = "/api/v1/userInfo/submitIdentityAuth"

    //个人认证取消
    const val REQUEST_LOGOUT_IDENTITY_AUTH = "/api/v1/userInfo/logoutIdentityAuth"

    //身份证认证
    const val REQUEST_AUTHENTICATION_INFO = "/api/v1/userInfo/getIdCardAuthenticationInfo"

    //身份证认证提交
    const val REQUEST_SUBMIT_IDCARD_AUTH_INFO = "/api/v1/userInfo/submitIdCardAuthInfo"

    //身份证认证取消
    const val REQUEST_LOGOUT_ID_CARD_AUTH = "/api/v1/userInfo/logoutIdCardAuth"

    //获得个人信息
    const val REQUEST_GET_PERSONAL_INFO = "/api/v1/userInfo/getPersonalInfo"

    //设置个人信息
    const val REQUEST_SET_PERSIONAL_INFO = "/api/v1/userInfo/setPersonalInfo"

    //个人二维码
    const val REQUEST_USER_QR_CODE = "/api/v1/userInfo//getUserQrcodeInfo"


    // 黑名单请求接口
    // 查看黑名单
    const val REQUEST_BLACK_LIST_QUERY = "/api/v1/blacklist/getList"
    // 新增黑名单
    const val REQUEST_BLACK_LIST_SAVE = "/api/v1/blacklist/save"
    // 更新黑名单
    const val REQUEST_BLACK_LIST_UPDATE = "/api/v1/blacklist/update"
    // 删除黑名单
    const val REQUEST_DEL_BLACK_LIST_BY_ID = "/api/v1/blacklist/del/{id}"
    // 搜索黑名单
    const val REQUEST_BLACKLIST_SEARCH = "/api/v1/blacklist/searchBox"

    // 一键拉黑
    const val REQUEST_ADD_USER_BLACK = "/api/v1/blacklist/replySaveBlacklist"


    // 获取Banner
    const val REQUEST_HOME_BANNER = "/api/v1/getHomeBannerList"
    // 首页总览
   const val REQUEST_HOME_FLAG_TOTAL = "/api/v1/getHomeFlagTotal"
    // 获取数据接口
   const val REQUEST_HOME_EXIST_MY_MSGS = "/api/v1/getExistMyMsgs"
   // check 版本
    const val REQUEST_GET_NEW_VERSION =  "/api/v1/version/check"
    // 创建订单
    const val REQUEST_CREATE_ORDER =  "/api/v1/order/save"
    // 更新订单
    const val REQUEST_UPDATE_ORDER =  "/api/v1/order/update"

    // 发送短信获取收费类型
    const val REQUEST_SEND_SMS_WAY = "/api/v1/sendPage/getCurrentSendWay"
    // 发送短信获取模板
    const val REQUEST_SEND_SMS_DEF_TEMPLATE_TEXT = "/api/v1/sendPage/getDefaultPassList"
    // 设置发送方式
    const val REQUEST_SET_SEND_SMS_WAY = "/api/v1/sendPage/setCurrentSendWay"
    // 确认发送短信
    const val REQUEST_SEND_SMS_SUBMIT = "/api/v1/sendPage/submitSms"
    // 保存草稿
    const val REQUEST_SEND_SMS_DRAFT_SAV = "/api/v1/draft/save"
    // 根据ID获取草稿
    const val REQUEST_MT_DRAFT_GET_BY_ID =  "/api/v1/draft/getInfo/{id}"
    // 获取草稿详情
    const val REQUEST_DRAFT_GET_INFO =  "/api/v1/draft/getInfo/{id}"
    // 删除草稿根据ID
    const val REQUEST_MT_DRAFT_GET_DEL =  "/api/v1/draft/del/{id}"
    // 获取草稿列表
    const val REQUEST_MT_DRAFT_GET_LIST =  "/api/v1/draft/getList"

    // 获取拒绝模板
    const val REQUEST_NO_PASS_CONTENT_TEMPLATE_LIST = "/api/v1/contentTemplate/getRejectList"
    // 获取已通过模板
    const val REQUEST_PASS_CONTENT_TEMPLATE_LIST = "/api/v1/sendPage/getSendTemplateList"

    // 获取已通过模板
    const val REQUEST_PASS_CONTENT_TEMPLATE_LIST_ = "/api/v1/contentTemplate/getPassList"
    // 获取待审核模板
    const val REQUEST_AUDIT_CONTENT_TEMPLATE_LIST = "/api/v1/contentTemplate/getAuditList"
    // 删除模板
    const val REQUEST_DELETE_CONTENT_TEMPLATE_LIST = "/api/v1/contentTemplate/del/{id}"

    // 审核不通过模板提交到待审核
    const val REQUEST_SAVE_CONTENT_TEMP = "/api/v1/contentTemplate/saveTo"
    // 创建模板
    const val REQUEST_CREATE_TEMPLATE = "/api/v1/contentTemplate/save"
    // 更新模板
    const val REQUEST_UPDATE_TEMPLATE = "/api/v1/contentTemplate/update"
    // 创建模板时获得 变量
    const val REQUEST_CREATE_TEMPLATE_ALL_TEMPLATE_CODE_VAR_INFO = "/api/v1/sysconfig/getAllTemplateVarInfo"
    // 获得签名
    const val  REQUEST_GET_USER_BASE_INFO = "/api/v1/userInfo/getUserBaseInfo"
    // 预览模板
    const val REQUEST_GET_CONTENT_PREVIEW = "/api/v1/sendPage/contentPreview"

    // 获得黑名单
    const val REQUEST_GET_USER_BLACK = "/api/v1/sendPage/loadBlacklist"

    // 搜索blacklist
    const val REQUEST_SEND_SMS_BATCH_SEARCH_BLACKLIST = "/api/v1/blacklist/batchSearchBlacklist"

    // 模板排序
    const val REQUEST_TEMPLATE_SORT = "/api/v1/contentTemplate/contentTemplateSort"

    // 所有通讯录
    const val REQUEST_SEND_SMS_BATCH_MOBILE_KIND = "/api/v1/sendPage/getBatchMobileKind"




    // 获得群组
    const val REQUEST_TAG_GTOUP = "/api/v1/selectItem/getTagGroupSelectItems"

    // 创建群组
    const val REQUEST_CREATE_GROUP = "/api/v1/contact/getList"

    // 根据分组标签获得组员
    const val REQUEST_GET_GROUP_USERS = "/api/v1/sendPage/getContactsByGroupName"

    // 获得分组
    const val REQUEST_GET_GROUPS = "/api/v1/sendPage/getGroupNames"
    // 获得缩写名
    const val REQUEST_GET_NAME_R_S = "/api/v1/contact/simplifyName"

    /**
     * URL paths compare case-sensitively under the URL standard, so the lowercase "k" in "Bykind"
     * must stay exactly as written to match the server route; it differs in case from "MobileKind"
     * in REQUEST_SEND_SMS_BATCH_MOBILE_KIND and REQUEST_GET_USER_ALL_BLACK_CONTACT.
     */
    const val REQUEST_GET_LOAD_MOBILES = "/api/v1/sendPage/loadMobilesBykind"



    // 新增联系人
    const val REQUEST_CONTACT_CREATE = "/api/v1/contact/save"

    // 更新联系人
    const val REQUEST_CONTACT_UPDATE = "/api/v1/contact/update"

    // 查看通讯录
    const val REQUEST_CONTACT_GETLIST = "/api/v1/contact/getList"
    // 搜索通讯录
    const val REQUEST_CONTACT_GETLIST_SERACH = "/api/v1/contact/searchList"
    // 根据标签分组查看通讯录
    const val REQUEST_LIST_BY_TAG_GROUP = "/api/v1/contact/getListByTagGroup"

    // 删除联系人
    const val REQUEST_USER_DEL = "/api/v1/contact/del/{contactId}"

    // 获得二级行业
    const val REQUEST_TEMPLATE_INDUSTRY_GET_LIST =  "/api/v1/Industry/getAvailableList"

    // 获得三级行业
    const val REQUEST_TEMPLATE_INDUSTRY_SEARCH_GET_LIST =  "/api/v1/IndustryTemplate/getList"

    // 搜索行业
    const val REQUEST_TEMPLATE_INDUSTRY_SEARCH_SEARCH =  "/api/v1/IndustryTemplate/getList"

    // 下载模板
    const val REQUEST_DOWNLOAD_CONTENT_TEMPLATE_LIST =  "/api/v1/IndustryTemplate/downloadTemplate/{id}"

    // 提交回复短信
    const val REQUEST_SUBMIT_REPLY_MSG =  "/api/v1/sendPage/submitReplySms"

    // 回复短信列表
    const val REQUEST_GET_REPLY_DETAILS_LIST =  "/api/v1/reply/chatList"

    // 获得用户的所有通讯录数量
    const val REQUEST_GET_USER_ALL_BLACK_CONTACT =  "/api/v1/sendPage/getUserAllMobileKind"

    // 根据提交号码获取联系人实体
    const val REQUEST_GET_USER_INFO_MOBILE =  "/api/v1/contact/getOneRecordByMobile"

    // 常见问题

    // 获取常见问题分类
    const val REQUEST_AVAILABLE_LIST =  "/api/v1/faqGroup/getAvailableList"

    // 获取常见问题列表
    const val REQUEST_FAQ_LIST = "/api/v1/faq/getList"

    // 获取常见问题详情
    const val REQUEST_AVAILABLE_ITEM = "/api/v1/faq/info/{id}"

    // 获取快递列表
    const val GET_EXPRESS_LIST =  "/api/v1/express/getList"
    // 获取快递公司列表
    const val REQUEST_GET_COM =  "/api/v1/express/getCom"
    //保存信息给快递公司等待审核
    const val REQUEST_COURIER_EXPRESS =  "/api/v1/express/courierCertificate"
    // 获取认证情况
    const val REQUEST_GET_EXPRESS_AUTH_STATUS =  "/api/v1/express/getAuditStatus"
    // 获取回复模板列表
    const val REQUEST_GET_REPLY_MSG_MODELS =  "/api/v1/contentTemplate/getReplyTemplateList"


    // 获取评论失败回复
    const val REQUEST_GET_FAIL_DESC =  "/api/v1/reply/chatError"


    // 支付
    // 获取VIP说明
    const val REQUEST_GET_VIP_DESCRIPTION =  "/api/v1/sysconfig/getApplyVipExplain"
    // 创建VIP订单
    const val REQUEST_CREATE_ORDER_VIP =  "/api/v1/order/createVipOrder"
    // 创建订单保证金
    const val REQUEST_PAY_VIP_ORDER =  "/api/v1/order/payDeposit"

    // 退还订单保证金
    const val REQUEST_RETURN_DEPOSIT =  "/api/v1/vipRecord/returnDeposit"
    // 获得支付方式
    const val REQUEST_GET_PAY_TYPE_LIST =  "/api/v1/order/getPayWayList"
    // 支付订单
    const val REQUEST_PREPAY_ORDER =  "/api/v1/order/prepay"
    // 订单详情
    const val REQUEST_PAY_DETAIL =  "/api/v1/order/info/{id}"
    // 获取分享链接
    const val REQUEST_SHARED_ =  "/api/v1/shareLink/getShareLink"
    // 开通VIP条件
    const val REQUEST_IS_CAN_OPEN_VIP =  "/api/v1/vipRecord/openVipCondition"
    // 套餐价格列表
    const val REQUEST_PACKAGE_PRICE_LIST =  "/api/v1/packagePrice/getList"
    // 通道费用介绍
    const val REQUEST_SHOW_TRAIFF =  "/api/v1/userConfig/getUserPriceDescription"

    //设置签名
    const val REQUEST_SET_LINK_NAME =  "/api/v1/userConfig/setTemplateLinkNameValue"
    //获取签名
    const val REQUEST_GET_LINK_NAME =  "/api/v1/userConfig/getTemplateLinkNameValue"
    //获取电话
    const val REQUEST_GET_LINK_PHONE =  "/api/v1/userConfig/getTemplateLinkPhoneValue"
    //设置电话
    const val REQUEST_SET_LINK_PHONE =  "/api/v1/userConfig/setTemplateLinkPhoneValue"


   /**
     * 任务明细
     */
    // 发送历史
    const val REQUEST_MT_TASK_GET_LIST =  "/api/v1/mtTask/getList"

    // 搜索发送历史
    const val REQUEST_SEND_HISTORY_SEARCH =  "/api/v1/mtTask/searchBox"

    //历史标记未回复
    const val REQUEST_NO_MARK_FLAG_HISTORY =  "/api/v1/mtTask/markNoFlag/{id}"

    //历史标记已回复
    const val REQUEST_MARK_FLAG_HISTORY =  "/api/v1/mtTask/markFlag/{id}"



/**
 * 回执明细
 */
    // 发送明细
    const val REQUEST_MT_MSG_GET_LIST =  "/api/v1/mtMsg/getList"

    // 搜索发送明细
    const val REQUEST_SEARCH_MT_MSG_GET_LIST =  "/api/v1/mtMsg/searchMsg"

    // 历史标记回复
    const val REQUEST_SMS_DETAIL_MARK_FLAG =  "/api/v1/mtMsg/markFlag/{id}"

    // 历史取消标记回复
    const val REQUEST_SMS_DETAIL_NO_MARK_FLAG =  "/api/v1/mtMsg/markNoFlag/{id}"

    // 未标记回复的发送明细
    const val REQUEST_MT_MSG_NO_MARK_GET_LIST =  "/api/v1/mtMsg/getNoMarkFlagList"

    // 未读消息数
    const val REQUEST_UNREAD_MSG_NUM =  "/api/v1/notice/unreadNum"
    // 首页未读短信数
    const val REQUEST_HOME_SMS_REPLY_NUM =  "/api/v1/reply/unreadNum"

    // 详情
    const val REQUEST_MT_MSG_INFO =  "/api/v1/mtMsg/info/{id}"

    // 首页搜索
    const val REQUEST_HOME_SEARCH =  "/api/v1/searchBox"




    //会话
    // 问题提交
    const val REQUEST_QUESTION_SAVE =  "/api/v1/question/save"
    // 回复列表
    const val REQUEST_REPLY_GET_LIST =  "/api/v1/reply/getList"
    // 全部回复为已读
    const val REQUEST_REPLY_GET_ALL_READ =  "/api/v1/reply/batchRead"
    //  删除
    const val REQUEST_MT_REPLAY_DEL =  "/api/v1/reply/del/{id}"
    //  回复详情
    const val REQUEST_REPLY_GET_INFO =  "/api/v1/reply/getInfo/{id}"
    //  回复标记已读
    const val REQUEST_REPLY_GET_MARK_READ =  "/api/v1/reply/markRead/{id}"
    //  搜索回复列表
    const val REQUEST_REPLY_SEARCH_LIST =  "/api/v1/reply/searchBox"
    // 上传文件，返回文件地址
    const val REQUEST_UPLOAD_FILE =  "/api/v1/file/upload"

    // 通讯录联系列表
    const val REQUEST_LOAD_CONTACT =  "/api/v1/sendPage/loadContact"

    // 投诉和建议上传
    const val REQUEST_COMPLAINT_SUGGEST_UPLOAD=  "/api/v1/complaintSuggest/upload"

    // 获取投诉和建议
    const val REQUEST_FEED_BACK_QUERY=  "/api/v1/complaintSuggest/getList"

    // 保存投诉和建议
    const val REQUEST_FEED_BACK_SAVE=  "/api/v1/complaintSuggest/save"

    // 获取用户消息
    const val REQUEST_USER_MSG_QUERY=  "/api/v1/notice/getList"
    // 获取用户消息 根据id
    const val REQUEST_USER_MSG_BY_ID=  "/api/v1/notice/info/{id}"
    // 删除用户消息
    const val REQUEST_DEL_MSG_BY_ID=  "/api/v1/notice/del/{id}"
    //读取用户消息
    const val REQUEST_READ_MSG_BY_ID=  "/api/v1/notice/markRead/{id}"
    // 全部已读
    const val REQUEST_MARK_ALL_READ_MSG =  "/api/v1/notice/markAllRead"

    // 账单列表
    const val REQUEST_BILL_LIST =  "/api/v1/bill/getList"

    // 批量设置回复状态为已回复
    const val REQUEST_BATCH_MARK_FLAG =  "/api/v1/mtMsg/batchMarkFlag"

// 获取用户信息
    const val REQUEST_USER_INFO_GET_INFO =  "/webapi/v1/userInfo/getInfo"
}
