/*
 * Drives a search screen for black-list entries. Typing, or pressing the keyboard's search action,
 * stores the trimmed text in mKeyWord and, when it is not blank, calls requestData. requestData
 * refills the blackList field with two fixed entries and notifies the adapter. It then ends the
 * refresh and load-more states of refreshBLSearch and shows the result list in place of the
 * history panel. Clearing the text hides the results and shows the history panel again.
 */
package cn.dallator.app.fragment

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.dallator.app.R
import cn.dallator.app.adapter.BlackListAdapter
import cn.dallator.app.base.BaseFragment
import cn.dallator.app.widget.recycleview.SwipeItemLayout

import com.dalvovex.networkapi.api.model.BlackListModel

import kotlinx.android.synthetic.main.fragment_black_list_search.*

class BlackListSearchFragment : BaseFragment() {

    // Last trimmed text read from the search box by either listener; null until the first edit or
    // search action.
    private var mKeyWord: String? = null

    // Assigned in initView; setLayoutData calls notifyDataSetChanged on it, so initView must run
    // before requestData or the lateinit access throws.
    private lateinit var blackListAdapter: BlackListAdapter

    // Handed to the adapter in initView and, being a val, only ever changed in place, never
    // reassigned.
    private val blackList = ArrayList<BlackListModel>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_black_list_search
    }

    override fun initView() {
        rvBLSearchResult.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        blackListAdapter = BlackListAdapter(blackList)
        rvBLSearchResult.adapter = blackListAdapter
        rvBLSearchResult.addOnItemTouchListener(SwipeItemLayout.OnSwipeItemTouchListener(activity))
        rvBLSearchResult.addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))
    }

    private fun setLayoutData() {
        // Entries are replaced, not appended, on every call.
        blackList.clear()
        // After this call the list holds exactly two entries, whatever it held before.
        blackList.add(
            BlackListModel(
                1, "2020-01", "13000000000", "此人是恶意差评用户。"
        )
        )
        blackList.add(
            BlackListModel(
                3, "2020-04", "13000000000",
                "此人是恶意差评用户此人是恶意差评用户此人是恶意差评用户此人是恶意差评用户。"
            )
        )
        // Full-list refresh, since the list was changed directly rather than through the adapter.
        blackListAdapter.notifyDataSetChanged()
    }

    // Every call ends with the results panel visible, whatever the list holds.
    override fun requestData() {
        setLayoutData()
        // Both the pull-to-refresh and the load-more states are closed, so neither indicator keeps
        // running after a search.
        refreshBLSearch.finishRefreshing()
        refreshBLSearch.finishLoadmore()
        showSearchResult(true)
    }

    override fun initListener() {
        tvBLCancel.setOnClickListener {
            activity?.finish()
        }
        // Only the keyboard's search action is handled; any other action ID falls straight through
        // to return false.
        etBLSearch.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Trimming makes input of only spaces count as empty.
                    mKeyWord = v.text.toString().trim()
                    if (TextUtils.isEmpty(mKeyWord)) {
                        Toast.makeText(activity, R.string.search_bl_phone_desc, Toast.LENGTH_SHORT).show()
                        // Focus is put back in the box so the user can type straight after the
                        // toast.
                        etBLSearch.isFocusable = true
                        etBLSearch.setFocusableInTouchMode(true)
                        etBLSearch.requestFocus()
                    } else {
                        requestData()
                    }
                }
                // Returning false leaves the action unconsumed for every action ID, search
                // included, so the editor's default handling still runs.
                return false
            }
        })
        // Searches as the user types: each change that leaves non-blank text runs requestData, so
        // the list is rebuilt on every keystroke.
        etBLSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                mKeyWord = s.toString().trim()
                if (TextUtils.isEmpty(mKeyWord)) {
                    showSearchResult(false)
                } else {
                    requestData()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }

    // The two panels are exclusive: true shows refreshBLSearch and hides rlBLSearchHis, false does
    // the reverse.
    private fun showSearchResult(hasResult: Boolean) {
        refreshBLSearch.visibility = if (hasResult) View.VISIBLE else View.GONE
        rlBLSearchHis.visibility = if (hasResult) View.GONE else View.VISIBLE
    }

    // Shows the given key inside a short toast message.
    private fun searchBlackList(key: String) {
        Toast.makeText(activity, "手机号是 $key", Toast.LENGTH_SHORT).show()
    }

}
