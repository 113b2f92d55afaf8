/*
 * Gathers the app's shared string names, integer codes and one storage path into a single object,
 * so other code refers to them by constant rather than by literal. Most members are compile-time
 * constants, which Kotlin copies into each call site, so changing a value only takes effect in
 * code that is recompiled. The two path values at the end are plain vals computed when the object
 * is first initialized.
 */
package cn.dallator.app.common

import android.os.Environment
import java.io.File

/**
 * Kotlin singleton: const members are inlined and never trigger initialization, while the two
 * non-const vals are computed when the object itself is first loaded.
 */
object GlobalConstants {
    /**
     * Same string as DOWNLOAD_URL_KEY, so a value stored under one name is read back under the
     * other.
     */
    const val URL = "url"
    const val ID = "id"
    const val TITLE = "title"
    const val SHORT_NAME = "shortName"
    const val BRAND_NAME = "brandName"
    const val KIND = "kind"
    const val CODE = "code"
    const val KD_NIAO_CODE = "kdniaoCode"
    const val NUMBER = "number"
    const val PHONE = "phone"
    const val ADDRESS = "address"
    const val COORDX = "coordx"
    const val COORDY = "coordy"
    const val COMPANY = "company"
    const val EDIT_TYPE = "isCanEditType"
    const val FROM_TYPE = "isFromType"
    const val FROM_HOME = "isFromHome"
    const val NAME = "name"
    const val BUNDLE = "bundle"
    const val INDEX = "index"
    const val INPUT_COUNT = "inputCount"
    const val OCR_TYPE = "ocrType"
    const val ORDER_ID = "order_id"
    const val START_TIME = "start_time"
    const val END_TIME = "end_time"
    const val STORE_ID = "store_id"
    const val TEMP_ID = "tempId"
    const val LOGIN = "login"
    const val IMAGES = "images"
    const val REQUEST_IMAGE = 1000
    const val TEMP_CONTENT = "tempContent"
    const val EADDRESS = "eaddress"
    const val SADDRESS = "saddress"
    const val DATA = "data"
    const val HISTORY = "history"
    const val CURRENT_USER_INFO = "current_user_info"
    const val CURRENT_USER = "current_user"
    const val CONTENT = "content"
    const val WORD = "word"
    const val SEARCH_WORD = "search_word"
    const val STORE_SMS = "STORE_SMS"
    const val IS_EDIT = "is_edit"
    const val IS_CURRENT_POS = "is_edit_current_pos"
    /**
     * Type codes 1 to 7 are all distinct; BOOLEAN is 3, between LONG and FLOAT, and BOOLEAN_TRUE
     * is a separate code 7.
     */
    const val BOOLEAN = 3
    const val INTEGER = 1
    const val LONG = 2
    const val FLOAT = 4
    const val STRING = 5
    const val STRING_SET = 6
    const val BOOLEAN_TRUE = 7
    const val SHARED_PREFERENCES = "sharedpreferences"
    const val PAY_TYPE = "pay_type"
    const val FROM_POSITION = "fromPosition"
    const val FILE_PIC = "file_pic"
    const val KEY_VER_CODE_PHONE = "KEY_VER_CODE_PHONE"
    const val HEADER_PLATFORM = "platform"
    const val HEADER_VERSION_NAME = "versionName"
    const val HEADER_VERSION_CODE = "versionCode"
    const val HEADER_DEVICE_Id = "deviceId"
    const val DOWNLOAD_URL_KEY = "url"
    const val DOWNLOAD_APKNAME_KEY = "apkName"
    const val DOWNLOAD_APKPATH_KEY = "apkPath"
    const val KEY_PUSH_DEVICE_ID = "pushDeviceId"
    const val KEY_PUSH_EXTMAP_DATA = "push_ext_data"
    const val KEY_FRAGMENT_TAG = "KEY_FRAGMENT_TAG"
    const val KEY_PARAM_TAG = "KEY_PARAM_TAG"
    const val IS_FROM_STORE = "is_from_store"
    const val KEY_MESSAGE_DETAIL = "KEY_MESSAGE_DETAIL"
    const val KEY_MINE_BUNDLE = "KEY_MINE_BUNDLE"
    const val FRAGMENT_RESULT_OK = 101
    const val FRAGMENT_REQUEST_LOGIN_CODE = 99
    const val FRAGMENT_REQUEST_MSG_CODE = 98
    const val WX_APP_ID = "YOUR_WX_APP_ID"
    const val ALI_APP_ID = "YOUR_ALI_APP_ID"
    const val ECOORDX = "end_coordx"
    const val ECOORDY = "end_coordy"
    const val MOBILE_KINDS_OLD = "mobile_kinds_old"
    const val MOBILE_KINDS_BLACK = "mobile_kinds_black"
    const val TYPE = "type"
    const val NEED_CALLBACK = "need_callback"
    const val FRAGMENT_REQUEST_OPEN_VIP_PROTOCOL = 40961
    const val KEY_IS_HAS_NOTIFICATION = "has_notification"
    const val KEY_NON_WIFI_CACHE_STATUS = "key_non_wifi_cache_status"
    const val OPEN_INPUT_VOICE = "open_input_voice"
    const val VOICE_INPUT_INTERVAL = "voice_input_interval"
    const val KEY_NUM_SET_TYPE = "key_set_num_type"
    const val KEY_NUM_SAVE = "key_set_num_save"
    const val KEY_DATE_NUM_SAVE = "key_set_date_num_save"
    const val OPEN_BLACKLIST = "open_blacklist"
    const val ONLY_ONE = "only_one"
    const val REMOVE_DUPLICATE = "remove_duplicate"
    /**
     * Equal to FRAGMENT_REQUEST_MSG_CODE (98), so a result handler comparing only the code cannot
     * tell these two requests apart.
     */
    const val REQUEST_EDIT_BLACK_LIST_CODE = 98
    const val CONTACT_ID = "contactId"
    const val PHONES = "phones"
    const val ALI_RSA2_PRIVATE = "ali_rsa2_private"
    const val ALI_RSA_PRIVATE = "ali_rsa_private"

    /**
     * Not const because File.separator is read at runtime; with a '/' separator this is the
     * relative path Download/tessdata/ with a trailing slash.
     */
    val SAVE_TRAINED_DATA = "Download" + File.separator + "tessdata" + File.separator
    /**
     * Prefixes the external storage root, so for a root of /storage/emulated/0 the result is
     * /storage/emulated/0/Download/tessdata/.
     */
    val SAVE_TRAINED_DATA_PATH =
            Environment.getExternalStorageDirectory().absolutePath + File.separator + SAVE_TRAINED_DATA
}
