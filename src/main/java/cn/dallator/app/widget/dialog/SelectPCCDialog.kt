/*
 * A bottom dialog with three linked wheels for choosing a province, a city and a county, loaded
 * from province.json in assets. mHandler drives the loading: the first MSG_LOAD_DATA starts one
 * background thread that parses the JSON into three parallel lists. MSG_LOAD_SUCCESS is then
 * handled on the handler's thread, which fills the wheels and only then attaches the change
 * listeners. A province change refills the city wheel, and a city change refills the county wheel
 * using the remembered proIndex. The sure button hands the last reported names to the CallBackPro
 * given to setCallBack.
 */
package cn.dallator.app.widget.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Message
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import cn.addapp.pickers.common.LineConfig
import cn.addapp.pickers.widget.WheelListView
import cn.dallator.app.R
import cn.dallator.app.model.JsonBean
import cn.dallator.app.utils.AssetsUtils

import com.google.gson.Gson

import org.json.JSONArray

class SelectPCCDialog(context: Context) : Dialog(context, R.style.time_interval_dialog) {

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that creates the dialog; the loading thread reaches the wheels only through it.
     */
    private var mHandler: Handler? = null
    val MSG_LOAD_DATA = 1
    val MSG_LOAD_SUCCESS = 2
    val MSG_LOAD_FAILED = 3
    private var isLoaded = false

    private var wheelPro: WheelListView? = null
    private var wheelCity: WheelListView? = null
    private var wheelCoun: WheelListView? = null

    /**
     * These are three parallel levels: options2Items[p] holds the city names of province p, and
     * options3Items[p][c] holds the areas of city c in province p. For a province with two cities
     * where the second has no area data, options3Items[p] is [[areas…], [""]], so no inner list is
     * empty.
     */
    internal var options1Items: ArrayList<String> = ArrayList<String>()
    internal val options2Items = ArrayList<ArrayList<String>>()
    internal val options3Items = ArrayList<ArrayList<ArrayList<String>>>()

    /**
     * Each name stays an empty string until its wheel reports a selection, and the sure button
     * passes on whatever is stored.
     */
    private var proName = ""
    private var cityName = ""
    private var countyName = ""

    /**
     * Index of the last province chosen; the city listener reads it to find the county list.
     */
    private var proIndex = 0
    private var cityIndex = 0

    internal var thread: Thread? = null

    init {
        initDialog()
        initView()
        initData()
    }

    private fun initData() {
        mHandler = @SuppressLint("HandlerLeak")
        object : Handler() {
            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    MSG_LOAD_DATA -> {
                        // The null check lets only the first load message start a parsing thread;
                        // a repeated message does nothing.
                        if (thread == null) {
                            thread = Thread(object : Runnable {
                                override fun run() {
                                    initJsonData()
                                }
                            })
                            thread?.start()
                        }
                    }
                    MSG_LOAD_SUCCESS -> {
                        isLoaded = true
                        wheelPro?.setItems(options1Items, proIndex)
                        wheelCity?.setItems(options2Items[cityIndex], 0)
                        // On the first load both indices are still 0, so the wheels open at the
                        // first province's first city.
                        wheelCoun?.setItems(options3Items[proIndex][cityIndex], 0)
                        // Listeners are attached only after the data arrives, so the placeholder
                        // wheels never index into the empty lists.
                        addOnWhellChangeListener()
                    }
                    MSG_LOAD_FAILED -> Toast.makeText(context, "Parse Failed",
                            Toast.LENGTH_SHORT).show()
                }
            }
        }
        mHandler?.sendEmptyMessage(MSG_LOAD_DATA)
    }

    private var callBackPro: CallBackPro? = null

    fun setCallBack(callBackPro: CallBackPro) {
        this.callBackPro = callBackPro
    }

    interface CallBackPro {
        fun callName(proName: String, cityName: String, countyName: String)
    }

    /**
     * 监听选项改变
     */
    internal fun addOnWhellChangeListener() {
        wheelPro?.setOnWheelChangeListener(object : WheelListView.OnWheelChangeListener {
            override fun onItemSelected(index: Int, item: String?) {
                proIndex = index
                if (item != null && options2Items.isNotEmpty()) {
                    proName = item
                    wheelCity?.setItems(options2Items[index])
                }
            }
        })

        wheelCity?.setOnWheelChangeListener(object : WheelListView.OnWheelChangeListener {
            override fun onItemSelected(index: Int, item: String?) {
                cityIndex = index
                if (item != null && options3Items.isNotEmpty()) {
                    cityName = item
                    // proIndex comes from the province listener, so the county list follows the
                    // province chosen last.
                    wheelCoun?.setItems(options3Items[proIndex][cityIndex])
                }
            }
        })

        wheelCoun?.setOnWheelChangeListener(object : WheelListView.OnWheelChangeListener {
            override fun onItemSelected(index: Int, item: String?) {
                if (item != null && options3Items.isNotEmpty()) {
                    countyName = item
                }
            }
        })
    }

    private fun initView() {
        wheelPro = findViewById(R.id.wheelPro)
        wheelCity = findViewById(R.id.wheelCity)
        wheelCoun = findViewById(R.id.wheelCo)
        wheelPro?.setSelectedTextColor(ContextCompat.getColor(context, R.color.color_orange))
        wheelCity?.setSelectedTextColor(ContextCompat.getColor(context, R.color.color_orange))
        wheelCoun?.setSelectedTextColor(ContextCompat.getColor(context, R.color.color_orange))
        val config = LineConfig()
        config.color = ContextCompat.getColor(context, R.color.color_orange)
        wheelPro?.setLineConfig(config)
        wheelCity?.setLineConfig(config)
        wheelCoun?.setLineConfig(config)

        findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.tvSure).setOnClickListener {
            // The dialog closes before the callback runs, so the receiver sees it already
            // dismissed.
            dismiss()
            callBackPro?.callName(proName, cityName, countyName)
        }
        // Six blank rows show until loading succeeds; if the file yields no provinces, they stay.
        wheelPro?.setItems(listOf("", "", "", "", "", ""), 0)
        wheelCity?.setItems(listOf("", "", "", "", "", ""), 0)
        wheelCoun?.setItems(listOf("", "", "", "", "", ""), 0)
    }

    private fun initDialog() {
        // Dialog相关设置
        setContentView(R.layout.dialog_select_pcc)
        setCanceledOnTouchOutside(false)
        setCancelable(true)
        val window = window!!
        window.setGravity(Gravity.BOTTOM)
        window.setWindowAnimations(R.style.dialogstyle)
        val lp = window.attributes
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
    }

    /**
     * Runs on the background thread. It appends to the three lists in step, one entry per
     * province, before signalling success.
     */
    internal fun initJsonData() {//解析数据

        val JsonData = AssetsUtils.getJson(context, "province.json")

        val jsonBean = parseData(JsonData)//用Gson 转成实体

        //添加省份数据
        for (i in jsonBean.indices) {//遍历省份
            val cityList = ArrayList<String>()//该省的城市列表（第二级）

            val province_AreaList = ArrayList<ArrayList<String>>()//该省的所有地区列表（第三极）

            for (c in jsonBean[i].cityList.indices) {//遍历该省份的所有城市
                val cityName = jsonBean[i].cityList[c].name
                cityList.add(cityName)//添加城市
                val city_AreaList = ArrayList<String>()//该城市的所有地区列表

                //如果无地区数据，建议添加空字符串，防止数据为null 导致三个选项长度不匹配造成崩溃
                if (jsonBean[i].cityList[c].area == null
                        || jsonBean[i].cityList[c].area.isEmpty()) {
                    city_AreaList.add("")
                } else {
                    city_AreaList.addAll(jsonBean[i].cityList[c].area)
                }
                province_AreaList.add(city_AreaList)//添加该省所有地区数据
            }

            /**
             * 添加数据
             */
            options1Items.add(jsonBean[i].name)
            options2Items.add(cityList)
            options3Items.add(province_AreaList)
        }

        // An empty result, including the empty list returned after a parse failure, sends no
        // success message, so the placeholders remain.
        if (jsonBean.isNotEmpty()) mHandler?.sendEmptyMessage(MSG_LOAD_SUCCESS)

    }

    private fun parseData(result: String): ArrayList<JsonBean> {//Gson 解析
        val detail = ArrayList<JsonBean>()
        try {
            // Any exception, such as text that is not a JSON array, empties the partly filled list
            // and posts MSG_LOAD_FAILED. Its toast then runs on the handler's thread, and the
            // caller receives an empty list.
            val data = JSONArray(result)
            val gson = Gson()
            for (i in 0 until data.length()) {
                // Each element is turned back into JSON text and mapped onto JsonBean by Gson, one
                // at a time.
                val entity = gson.fromJson<JsonBean>(data.optJSONObject(i).toString(), JsonBean::class.java)
                detail.add(entity)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            detail.clear()
            mHandler?.sendEmptyMessage(MSG_LOAD_FAILED)
        }

        return detail
    }

}
