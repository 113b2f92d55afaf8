/*
 * Holds numbering settings in SharedPreferences behind a lazily created singleton: the numbering
 * mode, a running number and a date-based running number. The constructor sets all three keys to 1
 * when the stored mode reads -1. getCode uses the current mode to derive the next code.
 */
package cn.dallator.app.utils

class NumSettingUtils private constructor() {

    val TYPE_Natural_number = 1
    val TYPE_Date_Natural_number = 2
    val TYPE_Date_Phone_number = 3
    val TYPE_Input_number = 4

    val maxCode = 9999

    init {
        var type = SharedPreferencesUtils.getInstance()
            .getValue("key_set_num_type", 1) as Int
        if (type == -1) {
            SharedPreferencesUtils.getInstance().put("key_set_num_type", 1)
            SharedPreferencesUtils.getInstance().put("key_set_num_save", 1)
            SharedPreferencesUtils.getInstance().put("key_set_date_num_save", 1)
        }
    }

    /**
     * Maps modes 2, 3 and 4 to their display names; 1 and any other value fall through to the
     * natural-increment name.
     */
    fun getNumSettingTypeName(settingType: Int): String {
        return when {
            settingType == 2 -> {
                "日期+编号累加"
            }
            settingType == 3 -> {
                "日期+手机尾号"
            }
            settingType == 4 -> {
                "手动录入"
            }
            else -> {
                "编号自然累加"
            }
        }
    }

    fun getType(): Int {
        return SharedPreferencesUtils.getInstance()
            .getValue("key_set_num_type", 1) as Int
    }
    /**
     * JvmName keeps this property's getter from clashing on the JVM with the explicit getType()
     * method, which has the same signature.
     */
    @get:JvmName("typeValue") val type: Int get() = getType()

    fun saveType(type: Int) {
        SharedPreferencesUtils.getInstance().put("key_set_num_type", type)
    }

    fun saveNumber(num: Int) {
        SharedPreferencesUtils.getInstance().put("key_set_num_save", num)
    }

    fun getNumber(): Int {
        return SharedPreferencesUtils.getInstance()
            .getValue("key_set_num_save", 1) as Int
    }

    fun saveDateNumber(num: Int) {
        SharedPreferencesUtils.getInstance().put("key_set_date_num_save", num)
    }

    fun getDateNumber(): Int {
        return SharedPreferencesUtils.getInstance()
            .getValue("key_set_date_num_save", 1) as Int
    }

    /**
     * Only modes 1 and 2 advance the code, so 41 becomes 42; modes 3 and 4 return 0. The mode is
     * read from storage on each call.
     */
    fun getCode(tempCode: Int): Int {
        if (getInstance().getType() == getInstance().TYPE_Natural_number) {
            return tempCode + 1
        } else if (getInstance().getType() == getInstance().TYPE_Date_Natural_number) {
            return tempCode + 1
        }
        return 0
    }

    companion object {
        private var ourInstance: NumSettingUtils? = null

        fun getInstance(): NumSettingUtils {
            // The class-level lock makes concurrent first calls build a single instance.
            synchronized(NumSettingUtils::class.java) {
                if (ourInstance == null) {
                    ourInstance = NumSettingUtils()
                }
            }
            return ourInstance ?: throw NullPointerException()
        }
    }

    var repeatMap = HashMap<String, Int>()


}
