/*
 * Shared search screen with a history panel and a refreshable result list, where subclasses fetch
 * results through requestDataByWord. A search comes from the keyboard's search action or from a
 * tapped history entry. It records the word in histories, saves that list as JSON in shared
 * preferences and resets paging before the request. Pull-to-refresh and load-more reuse the last
 * word through the default argument, driven by the pageNo, isRefresh and hasMore fields inherited
 * from the base class. Tapping the search box brings back the history panel, and showResult
 * switches to the result list.
 */
package cn.dallator.app.base

import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.dallator.app.R
import cn.dallator.app.adapter.BaseAdapter
import cn.dallator.app.adapter.HomeSearchHistoryAdapter
import cn.dallator.app.interfaces.OnRvItemClickListener
import cn.dallator.app.utils.SharedPreferencesUtils
import cn.dallator.app.utils.ToastUtils
import cn.dallator.app.widget.CustomRefreshLayout

import com.google.gson.reflect.TypeToken
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.dalvovex.networkapi.api.apiutils.GsonUtils

abstract class BaseSearchActivity<T> : BaseActivity() {
    /**
     * The default argument is the current word field, so refresh and load-more repeat the last
     * search without passing it.
     */
    abstract fun requestDataByWord(word: String = this.word)

    override fun getLayoutId(): Int {
        return R.layout.activity_home_search
    }

    private val histories: ArrayList<String> = ArrayList()//历史记录

    private var homeSearchHistoryAdapter: HomeSearchHistoryAdapter? = null

    override fun initView() {
        findViewById<RecyclerView>(R.id.rvHistory).layoutManager = GridLayoutManager(this, 3)
        homeSearchHistoryAdapter = HomeSearchHistoryAdapter(histories)
        findViewById<RecyclerView>(R.id.rvHistory).adapter = homeSearchHistoryAdapter

        // Tapping a history entry fills the search box and runs search(), exactly as if the user
        // had typed it and pressed search.
        homeSearchHistoryAdapter?.mRVItemClickListener = object : OnRvItemClickListener<String> {
            override fun onItemClick(view: View, position: Int, data: String) {
                findViewById<EditText>(R.id.etSearch).setText(data)
                search()
            }
        }

        // Called after the adapter is set, so the notify inside getHistory reaches the list.
        getHistory()
    }

    //搜索结果集合
    val searchResultList: ArrayList<T> = ArrayList()

    var searchAdapter: BaseAdapter<T>? = null

    override fun initListener() {
        findViewById<CustomRefreshLayout>(R.id.refresh).setOnRefreshListener(object : RefreshListenerAdapter() {
            // Refresh starts from page 1 and empties the shown results before requesting, so the
            // new first page replaces the old list.
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout) {
                isRefresh = true

                pageNo = 1

                hasMore = true

                searchResultList.clear()
                searchAdapter?.notifyDataSetChanged()

                requestDataByWord()
            }

            // Load-more asks for the next page only while hasMore is true, for example pageNo 1
            // becomes 2. Otherwise no request runs to end the loading state, so finishLoadmore is
            // called here to stop it.
            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout) {
                isRefresh = false

                if (hasMore) {
                    pageNo = pageNo + 1

                    requestDataByWord()
                } else {
                    ToastUtils.showCustomToast("没有更多了")

                    findViewById<CustomRefreshLayout>(R.id.refresh).finishLoadmore()
                }
            }
        })

        findViewById<TextView>(R.id.tvClear).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Clearing empties the list in memory and also saves the empty list, so the
                // history stays gone on the next launch.
                histories.clear()
                homeSearchHistoryAdapter?.notifyDataSetChanged()

                saveHistory()
            }
        })

        findViewById<EditText>(R.id.etSearch).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                findViewById<RelativeLayout>(R.id.rlHistory).visibility = View.VISIBLE
                findViewById<CustomRefreshLayout>(R.id.refresh).visibility = View.GONE
            }
        })

        findViewById<EditText>(R.id.etSearch).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the IME search action starts a search. Returning false leaves the event
                // unconsumed, so the default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //判断搜索框不为空
                    search()
                }
                return false
            }
        })

        findViewById<TextView>(R.id.tvCancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
    }

    var word: String = ""

    fun showResult() {
        findViewById<RelativeLayout>(R.id.rlHistory).visibility = View.GONE
        findViewById<CustomRefreshLayout>(R.id.refresh).visibility = View.VISIBLE
    }

    /**
     * Does nothing when the box is empty. A new word is appended to the end of histories and
     * saved, for example ["a"] plus "b" gives ["a","b"]. A repeated word leaves the history
     * unchanged, but the request still runs with paging reset.
     */
    fun search() {
        if (getInput()) {
            if (histories.isNotEmpty()) {
                var repeat = false//是否重复
                for (i in histories) {
                    if (i == word) {
                        repeat = true
                        break
                    }
                }
                if (!repeat) {
                    histories.add(word)
                    homeSearchHistoryAdapter?.notifyDataSetChanged()

                    saveHistory()
                }
            } else {
                //添加到本地缓存
                histories.add(word)
                homeSearchHistoryAdapter?.notifyDataSetChanged()

                saveHistory()
            }

            isRefresh = true

            pageNo = 1

            hasMore = true

            requestDataByWord(word)
        }
    }

    /**
     * 获取输入框中的内容
     */
    private fun getInput(): Boolean {
        // Sets word as a side effect, which the default argument of requestDataByWord later relies
        // on. TextUtils.isEmpty treats only null or zero length as empty, so a blank " " still
        // counts as input.
        word = findViewById<EditText>(R.id.etSearch).text.toString()
        return !TextUtils.isEmpty(word)
    }

    private fun saveHistory() {
        // The key includes localClassName, so each search subclass keeps its own history.
        SharedPreferencesUtils.getInstance().put("history" + localClassName, GsonUtils.gson.toJson(histories))
    }

    private fun getHistory() {
        val history = SharedPreferencesUtils.getInstance().getValue("history" + localClassName, 5) as String
        // Only a non-empty stored string replaces the in-memory list. The Gson TypeToken supplies
        // the generic ArrayList<String> type needed to parse it.
        if (!TextUtils.isEmpty(history)) {
            histories.clear()
            histories.addAll(GsonUtils.gson.fromJson<Collection<String>>(history,
                    object : TypeToken<ArrayList<String>>() {

                    }.type))

            homeSearchHistoryAdapter?.notifyDataSetChanged()
        }
    }
}
