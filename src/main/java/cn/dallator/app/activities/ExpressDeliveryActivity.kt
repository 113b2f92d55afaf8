/*
 * Lets the user pick an express courier from a list fetched from the network, and returns the
 * chosen entry's fields to the calling screen. requestData appends the server list to both mList,
 * which the adapter shows, and tempList, which is the full copy that search filters from. Both
 * lists are sorted with SortComparator, and the handler then refreshes the adapter. The letter
 * side bar scrolls to the first row whose letter matches, and its show and hide events toggle a
 * letter overlay through the same handler. Tapping a row puts that row into a result Intent and
 * finishes the activity.
 */
package cn.dallator.app.activities

import android.content.Intent
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.dallator.app.R
import cn.dallator.app.adapter.SortAdapter
import cn.dallator.app.base.BaseActivity
import cn.dallator.app.interfaces.SingleCallback
import cn.dallator.app.widget.MultipleStatusView
import cn.dallator.app.widget.contact.MikyouLetterListView
import cn.dallator.app.widget.contact.SortComparator

import com.dalvovex.networkapi.api.ApiException
import com.dalvovex.networkapi.api.ApiManager
import com.dalvovex.networkapi.api.ApiSubscriber
import com.dalvovex.networkapi.api.apiutils.SchedulersUtil
import com.dalvovex.networkapi.api.base.BaseResponse
import com.dalvovex.networkapi.api.model.SortBean

import io.reactivex.disposables.Disposable

import java.util.Collections
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * 选择快递公司
 */
class ExpressDeliveryActivity : BaseActivity() {

    /**
     * The last position the side bar scrolled to. Touch events that resolve to the same row again
     * are skipped, and the start value of -1 lets the first match always scroll.
     */
    private var mToPosition: Int = -1

    private var sortAdapter: SortAdapter? = null

    /**
     * These are the rows on screen. The adapter is built on this list in initView, and the code
     * changes it only in place with clear and addAll.
     */
    private var mList: ArrayList<SortBean> = ArrayList()

    /**
     * The full sorted server list. Search matches against it, and an empty search copies it back
     * into mList.
     */
    private var tempList: ArrayList<SortBean> = ArrayList()

    private val MSG_WHAT_SHOW: Int = 1001

    private val MSG_WHAT_HIDE: Int = 1002

    private val MSG_WHAT_NOTIFICATION: Int = 1003

    /**
     * Turns message codes into view changes. A hide is posted 500 ms late, so the overlay stays
     * briefly after the touch ends, and show() cancels any hide still waiting.
     */
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when {
                msg.what == MSG_WHAT_SHOW -> findViewById<TextView>(R.id.tvShowSort).visibility = View.VISIBLE
                msg.what == MSG_WHAT_HIDE -> findViewById<TextView>(R.id.tvShowSort).visibility = View.GONE
                // Sent only after a successful, non-empty load. It reveals the side bar that
                // initView hid.
                msg.what == MSG_WHAT_NOTIFICATION -> {
                    sortAdapter?.notifyDataSetChanged()
                    findViewById<MikyouLetterListView>(R.id.sortSlidBar).visibility = View.VISIBLE
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_choose_express_delivery
    }

    override fun initView() {
        // The side bar stays hidden until there are rows to jump between.
        findViewById<MikyouLetterListView>(R.id.sortSlidBar).visibility = View.GONE
        sortAdapter = SortAdapter(mList)
        findViewById<RecyclerView>(R.id.sortRecycleView).adapter = sortAdapter
    }

    override fun initListener() {
        sortAdapter?.setSingleCallback(object : SingleCallback<Int, Any> {
            override fun onSingleCallback(value: Int, position: Any?) {
                // The position arrives as Any and is cast to Int. It indexes mList, which may be a
                // filtered list. Both the "name" and "brandName" extras carry brandName.
                val sortBean = mList[position as Int]
                val intent = Intent()
                intent.putExtra("code", sortBean.code)
                intent.putExtra("name", sortBean.brandName)
                intent.putExtra("kdniaoCode", sortBean.kdniaoCode)
                intent.putExtra("company", sortBean.company)
                intent.putExtra("brandName", sortBean.brandName)
                intent.putExtra("shortName", sortBean.shortName)
                setResult(RESULT_OK, intent)
                finish()
            }
        })

        findViewById<MikyouLetterListView>(R.id.sortSlidBar).setOnTouchingLetterChangedListener(object :MikyouLetterListView.OnTouchingLetterChangedListener{
            override fun onTouchingLetterChanged(letter: String?) {
                findViewById<TextView>(R.id.tvShowSort).text = letter
                // The loop returns on the first match, so a letter always lands on its earliest
                // row in the current list order.
                for (i in 0 until mList.size) {
                    val contact = mList[i]
                    if (contact.getLetter() == letter) {
                        if (i != -1 && mToPosition != i) {
                            mToPosition = i
                            findViewById<RecyclerView>(R.id.sortRecycleView).scrollToPosition(i)
                            // Using an offset of 0 pins the row to the top of the list, whereas
                            // scrollToPosition only brings it into view.
                            val mLayoutManager = findViewById<RecyclerView>(R.id.sortRecycleView).layoutManager as LinearLayoutManager
                            mLayoutManager.scrollToPositionWithOffset(i, 0)
                            return
                        }
                    }
                }
            }
        })
        findViewById<MikyouLetterListView>(R.id.sortSlidBar).setShowHideListener(object :MikyouLetterListView.OnTouchingLetterShowHideListener {
            override fun show() {
                if (handler.hasMessages(MSG_WHAT_HIDE)) {
                    handler.removeMessages(MSG_WHAT_HIDE)
                }
                handler.sendEmptyMessage(MSG_WHAT_SHOW)
            }

            override fun hide() {
                handler.sendEmptyMessageDelayed(MSG_WHAT_HIDE, 500)
            }
        })

        findViewById<EditText>(R.id.etSearch).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // There is nothing to filter before the list has loaded.
                if (mList == null || mList!!.size <= 0) {
                    return
                }
                val keyWord = s.toString()
                if (keyWord.isNotEmpty()) {
                    // Matching runs over the full list, so each keystroke filters from scratch.
                    // The full list returns when the field is empty.
                    val searchList: ArrayList<SortBean> = matcherSearch(keyWord, tempList)
                    // A keyword with no matches keeps the previous rows on screen. For example,
                    // after "s" has narrowed the list, typing "sx" with no hits leaves the "s"
                    // results showing.
                    if (searchList.isNotEmpty()) {
                        mList.clear()
                        mList.addAll(searchList)
                        sortAdapter?.notifyDataSetChanged()
                    }
                } else {
                    mList!!.clear()
                    mList!!.addAll(tempList!!)
                    sortAdapter?.notifyDataSetChanged()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }

    /**
     * Quotes the keyword so regex characters match literally, then keeps each entry whose letter,
     * pinyin or brandName contains it, ignoring case. Results keep the input order, so entries
     * taken from the sorted tempList stay sorted.
     */
    fun matcherSearch(keyword: String?, list: List<SortBean>): ArrayList<SortBean> {
        val result: ArrayList<SortBean> = ArrayList()
        val patten: String = Pattern.quote(keyword)
        val pattern: Pattern = Pattern.compile(patten, Pattern.CASE_INSENSITIVE)

        for (i in 0 until list.size) {
            val matcherWord: Matcher = pattern.matcher(list[i].letter)
            val matcherPin: Matcher = pattern.matcher(list[i].pinyin)
            val matcherName: Matcher = pattern.matcher(list[i].brandName)
            if (matcherWord.find() || matcherPin.find() || matcherName.find()) {
                result.add(list[i])
            }
        }
        return result
    }

    /**
     * On failure, the code only dismisses the loading view. A null data field is skipped the same
     * way, and lists are appended rather than replaced.
     */
    override fun requestData() {
        showLoading()
        val getExpressListData = ApiManager.getInstance().getExpressListData()
        getExpressListData
            .compose(SchedulersUtil.applyApiSchedulers())
            .subscribe(object : ApiSubscriber<BaseResponse<ArrayList<SortBean>>>() {
                override fun onFailure(t: ApiException?) {
                    dismissLoadingView()
                }

                override fun onSuccess(result: BaseResponse<ArrayList<SortBean>>) {
                    dismissLoadingView()
                    val list: ArrayList<SortBean>? = result.data
                    list?.run {
                        mList.addAll(this)
                        tempList.addAll(this)
                        // With no entries, the empty state is shown and the side bar stays hidden.
                        if (mList.isEmpty()) {
                            findViewById<MultipleStatusView>(R.id.multipleStatusView).showEmpty()
                        } else{
                            findViewById<MultipleStatusView>(R.id.multipleStatusView).showContent()
                            // Both lists are sorted with the same comparator, so clearing a search
                            // restores the same order.
                            Collections.sort(mList, SortComparator())
                            Collections.sort(tempList, SortComparator())
                            handler.sendEmptyMessage(MSG_WHAT_NOTIFICATION)
                        }
                    }
                }

                override fun onSubscribe(d: Disposable) {
                    // The subscription is handed to addDisposable from the base class.
                    addDisposable(d)
                }

            })
    }

}
