/*
 * Binds a user's feedback records into list rows: the submitted date, the text and an optional
 * image, a status label and a type label, plus an optional support-reply block. The reply text is
 * wrapped in two colored font tags and rendered as HTML into a styled string. The labels need
 * mContext for string and color lookups, so when it is null the status and type views are left
 * untouched.
 */
package cn.dallator.app.adapter

import android.os.Build
import android.text.Html
import android.text.TextUtils
import android.view.View

import androidx.core.content.ContextCompat

import cn.dallator.app.R

import com.dalvovex.networkapi.api.model.FeedBackModel

/**
 * FeedBackAdapter
 * 我的反馈列表适配器
 */

class FeedBackAdapter(feedBacks: ArrayList<FeedBackModel>) : BaseAdapter<FeedBackModel>(feedBacks) {

    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
        val feedBackModel = datas?.get(position)
        feedBackModel?.let {
            // The reply block and its time appear only when feedbackBody is non-empty; otherwise
            // the whole block is hidden.
            if (!TextUtils.isEmpty(feedBackModel.feedbackBody)) {
                holder.setVisible(R.id.llServerBack, View.VISIBLE)
                val agreement = "<font color='#696b6f'>客服回复：</font><font color='#fd6b01'>${feedBackModel.feedbackBody}</font>"
                // The fromHtml overload that takes a mode flag exists from API 24 (N); older
                // versions use the single-argument form.
                holder.setText(R.id.tvServerBack, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Html.fromHtml(agreement, Html.FROM_HTML_MODE_LEGACY)
                } else {
                    Html.fromHtml(agreement)
                })
                holder.setText(R.id.tvBackTime, feedBackModel.feedbackTime)

            } else {
                holder.setVisible(R.id.llServerBack, View.GONE)
            }
            holder.setText(R.id.tvDate, feedBackModel.createTime)
            holder.setText(R.id.tvDesc, feedBackModel.content)
            // The image view is shown and loaded only for a non-empty image value.
            if (!TextUtils.isEmpty(feedBackModel.image)) {
                holder.setVisible(R.id.ivFDImage, View.VISIBLE)
                holder.loadImage(R.id.ivFDImage, feedBackModel.image)
            } else {
                holder.setVisible(R.id.ivFDImage, View.GONE)
            }
            mContext?.let {
                // Status 0 gets the pending label in green and 1 gets the handled label in orange;
                // any other value sets neither text nor color.
                when (feedBackModel.status) {
                    0 -> {
                        // 0:待处理
                        holder.setText(R.id.tvStatus, it.getString(R.string.todo_feed_back))
                        holder.setTextColor(R.id.tvStatus, ContextCompat.getColor(it, R.color.color_green_bg))

                    }
                    1 -> {
                        // 1:已处理
                        holder.setText(R.id.tvStatus, it.getString(R.string.done_feed_back))
                        holder.setTextColor(R.id.tvStatus, ContextCompat.getColor(it, R.color.color_orange2))
                    }
                }
                // Type codes 0 to 3 map to the exception, feature, bug and other labels; values
                // outside that range set no text.
                when (feedBackModel.type) {
                    0 -> {
                        // 0:异常错误反馈
                        holder.setText(R.id.tvMyFBType, it.getString(R.string.feedback_exception))
                    }
                    1 -> {
                        // 1:功能优化反馈
                        holder.setText(R.id.tvMyFBType, it.getString(R.string.feedback_feature))
                    }
                    2 -> {
                        // 2:Bug反馈
                        holder.setText(R.id.tvMyFBType, it.getString(R.string.feedback_bug))
                    }
                    3 -> {
                        // 3:其他
                        holder.setText(R.id.tvMyFBType, it.getString(R.string.feedback_other))
                    }
                }
            }
        }
    }

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_feed_back
    }
}
