/*
 * Gives the user a text box for pasting phone numbers, counts the entries as they type and shows
 * the result as "n/200". Spaces and newlines are treated like commas, so a count of 200 or fewer
 * keeps a 2000-character limit, while more than 200 entries locks the field at its current length.
 * Hiding or showing the fragment empties the field, and getPhoneString hands the raw text to the
 * caller without splitting it.
 */
package cn.dallator.app.fragment

import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView

import cn.dallator.app.R
import cn.dallator.app.base.BaseFragment

class SendCopyPhoneFragment : BaseFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_import_copy
    }

    override fun initView() {

    }

    override fun initListener() {
        requireView().findViewById<EditText>(R.id.etInputPhone).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (!TextUtils.isEmpty(s.toString())) {
                    // For example, "a b\nc" becomes "a,b,c" and splits into 3 entries, giving
                    // "3/200"; a trailing separator such as "a," splits into 2 entries, because
                    // the empty string after it is counted too.
                    val replace = s.toString().replace(" ", ",").replace("\n", ",")
                    val split = replace.split(",")
                    // Setting the limit to the current length stops any further typing, while
                    // deleting text still works and lets the count drop again.
                    if (split.size > 200) {
                        //超过两百后不再拆分了，
                        // 直接将edittext的长度设置为内容的长度即可
                        requireView().findViewById<EditText>(R.id.etInputPhone).filters = arrayOf(
                            InputFilter.LengthFilter(
                                s?.length ?: -1
                            )
                        )
                    } else {
                        //小于两百后，可以最大字符长度
                        requireView().findViewById<EditText>(R.id.etInputPhone).filters = arrayOf(
                            InputFilter.LengthFilter(
                                2000
                            )
                        )
                    }
                    requireView().findViewById<TextView>(R.id.tvCount).text = "${split.size}/${200}"

                } else {
                    requireView().findViewById<TextView>(R.id.tvCount).text = "0/200"
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Runs on both hide and show, and because it changes the text the watcher sets the counter
        // back to "0/200".
        requireView().findViewById<EditText>(R.id.etInputPhone).setText("")
    }

    fun getPhoneString(): String {
        return requireView().findViewById<EditText>(R.id.etInputPhone).text.toString()
    }
}
