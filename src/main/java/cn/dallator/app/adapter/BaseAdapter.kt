/*
 * Generic RecyclerView adapter base that owns the item list and a view holder with cached view
 * lookup and binding helpers. Subclasses supply the layout through getLayoutId and bind rows in
 * onBindViewHolder by calling CommonViewHolder setters with view ids. onCreateViewHolder inflates
 * the layout and stores its context in mContext, which subclasses read while binding, so mContext
 * stays null until the first holder is created. The list mutators change datas first and then send
 * the matching notify call, so RecyclerView updates only the affected range. isContinuousClick is
 * a shared debounce that click handlers can check before acting.
 */
package cn.dallator.app.adapter

import android.content.Context
import android.os.SystemClock
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.dallator.app.common.GlideApp
import cn.dallator.app.interfaces.OnRvItemClickListener
import cn.dallator.app.interfaces.SingleCallback
import cn.dallator.app.utils.DeviceUtils
import cn.dallator.app.utils.DisplayUtils
import cn.dallator.app.utils.ImageLoadUtils

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

/**
 * T is the row model type; subclasses must implement getLayoutId and onBindViewHolder.
 */
abstract class BaseAdapter<T>(datas: ArrayList<T>) : RecyclerView.Adapter<BaseAdapter.CommonViewHolder>() {

    /** 双击事件防抖动 */
    private var preClickTime = 0L
    /**
     * Window in uptime milliseconds within which a second click counts as continuous.
     */
    private val delayClickTime = 500L

    /**
     * Set from the inflated item view in onCreateViewHolder; subclasses use it during binding.
     */
    var mContext: Context? = null
    /**
     * Only subclasses can assign this; callers outside change the list through the mutator methods
     * so that notify calls stay in step with the data.
     */
    var datas: ArrayList<T>? = null
        protected set

    /**
     * Stored for subclasses; nothing in this class invokes either listener.
     */
    @JvmField var mRVItemClickListener: OnRvItemClickListener<T>? = null
    @JvmField var singleCallback: SingleCallback<Int, Any>? = null
    fun setMRVItemClickListener(listener: OnRvItemClickListener<T>?) { mRVItemClickListener = listener }
    fun setSingleCallback(callback: SingleCallback<Int, Any>?) { singleCallback = callback }

    /**
     * The constructor list ends up as datas, so the adapter holds the caller's list object, and
     * later changes to that list show up in getItemCount.
     */
    init {
        if (this.datas == null) {
            this.datas = ArrayList()
        }
        this.datas = datas
    }


    /**
     * viewType is passed on from onCreateViewHolder, so a subclass can return a different layout
     * for each view type.
     */
    abstract fun getLayoutId(viewType: Int): Int

    /**
     * Holds one inflated row and offers setters keyed by view id, so binding code never calls
     * findViewById directly.
     */
    class CommonViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        var mContext: Context = itemView.context
        /**
         * Cache of views already found under itemView, keyed by view id, so each id is looked up
         * at most once per holder.
         */
        private val mViews: SparseArray<View> = SparseArray()

        /**
         * Returns the cached view or finds and caches it; the cast to T is unchecked, so the
         * caller must ask for the view's real type.
         */
        fun <T : View> getView(viewId: Int): T {
            var view: View? = mViews.get(viewId)
            if (view == null) {
                view = itemView.findViewById(viewId)
                mViews.put(viewId, view)
            }
            return view as T
        }

        fun setText(viewId: Int, text: String?) {
            val view = getView<TextView>(viewId)
            view.text = text
        }
        fun setText(viewId: Int, text: CharSequence?) {
            val view = getView<TextView>(viewId)
            view.text = text
        }


        /**
         * Unlike getView, this and the next three setters cache only views that exist and silently
         * do nothing when the id is not found in the row.
         */
        fun setShowSelect(viewId: Int, show: Boolean, resId: Int) {
            var view: View? = mViews.get(viewId)
            if (view == null) {
                view = itemView.findViewById(viewId)
                if (view != null) {
                    mViews.put(viewId, view)
                }
            }
            if (view != null) {
                view.visibility = if (show) View.VISIBLE else View.GONE
                // The view must be an ImageView, because setSelectImgResBg casts it.
                setSelectImgResBg(viewId, resId)
            }
        }

        fun setSelectImgResBg(viewId: Int, resId: Int) {
            var view: View? = mViews.get(viewId)
            if (view == null) {
                view = itemView.findViewById(viewId)
                if (view != null) {
                    mViews.put(viewId, view)
                }
            }
            if (view != null) {
                (view as ImageView).setImageResource(resId)
            }
        }

        fun setBackgroundResource(viewId: Int, resId: Int) {
            var view: View? = mViews.get(viewId)
            if (view == null) {
                view = itemView.findViewById(viewId)
                if (view != null) {
                    mViews.put(viewId, view)
                }
            }
            if (view != null) {
                view.setBackgroundResource(resId)
            }
        }

        fun setSelectListener(viewId: Int, listener: View.OnClickListener) {
            var view: View? = mViews.get(viewId)
            if (view == null) {
                view = itemView.findViewById(viewId)
                if (view != null) {
                    mViews.put(viewId, view)
                }
            }
            if (view != null) {
                view.setOnClickListener(listener)
            }
        }


        fun setTextColor(viewId: Int, textColor: Int) {
            val view = getView<TextView>(viewId)
            view.setTextColor(textColor)
        }

        fun setVisible(viewId: Int, visible: Int) {
            val view = getView<View>(viewId)
            view.visibility = visible
        }


        fun setVisible(viewId: Int, visible: Boolean) {
            val view = getView<View>(viewId)
            view.visibility = if (visible) View.VISIBLE else View.GONE
        }


        fun setImageResource(viewId: Int, drawableId: Int) {
            val view = getView<ImageView>(viewId)
            view.setImageResource(drawableId)
        }



        fun loadImage(viewId: Int, url: String) {
            GlideApp.with(mContext).load(url).into(getView<View>(viewId) as ImageView)
        }

        /**
         * The corner radius goes through DisplayUtils.getDroportion with mContext before it
         * reaches RoundedCornersTransformation, and all four corners are rounded; a null defImgId
         * falls back to 0 for both placeholder and error.
         */
        fun loadTransformImage(
            viewId: Int,
            url: String?,
            radio: Int,
            defImgId: Int? = 0
        ) {
            GlideApp.with(mContext).load(url)
                .transition(DrawableTransitionOptions.withCrossFade())
                .transform(
                    RoundedCornersTransformation(
                        DisplayUtils.getInstance().getDroportion(mContext, radio),
                        0,
                        RoundedCornersTransformation.CornerType.ALL
                    )
                )
                .placeholder(defImgId ?: 0)
                .error(defImgId ?: 0)
                .into(getView<View>(viewId) as ImageView)
        }

        /**
         * Sizes scale with screen width: on a 1080-pixel-wide screen, width 100 gives 1080 * (100
         * / 375) = 288 pixels. The view must already have layoutParams, and lp is the same object
         * as view.layoutParams.
         */
        fun setViewWH(viewId: Int, width: Float, height: Float) {
            val view = getView<View>(viewId)
            val lp = view.layoutParams
            lp.width = (DeviceUtils.getScreenWidth(mContext) * (width / 375f)).toInt()
            view.layoutParams.height = (DeviceUtils.getScreenWidth(mContext) * (height / 375f)).toInt()
        }

        /**
         * Same calculation as setViewWH, but based on screen height.
         */
        fun setViewLandWH(viewId: Int, width: Float, height: Float) {
            val view = getView<View>(viewId)
            val lp = view.layoutParams
            lp.width = (DeviceUtils.getScreenHeight(mContext) * (width / 375f)).toInt()
            view.layoutParams.height = (DeviceUtils.getScreenHeight(mContext) * (height / 375f)).toInt()
        }

        fun loadCircleImage(viewId: Int, url: String) {
            ImageLoadUtils.loadCircleImage(mContext, url, getView<View>(viewId) as ImageView)
        }


        fun setChecked(viewId: Int, checked: Boolean) {
            val view = getView<CheckBox>(viewId)
            view.isChecked = checked
        }


        /**
         * 自定义TextView图片的位置
         */
        fun <T : TextView> setDrawable(
            viewId: Int,
            lResid: Int? = null,
            tResid: Int? = null,
            rResid: Int? = null,
            bResid: Int? = null
        ) {
            // T lets a TextView subclass be requested; each non-null resource id becomes the
            // drawable for that side.
            val view = getView<T>(viewId)
            // setCompoundDrawables draws nothing without bounds, so each drawable gets bounds
            // equal to its intrinsic size; a null id leaves that side empty.
            val drawLeft =
                lResid?.let { mContext.resources.getDrawable(it).apply { setBounds(0, 0, intrinsicWidth, intrinsicHeight) } }
            val drawTop =
                tResid?.let { mContext.resources.getDrawable(it).apply { setBounds(0, 0, intrinsicWidth, intrinsicHeight) } }
            val drawRight =
                rResid?.let { mContext.resources.getDrawable(it).apply { setBounds(0, 0, intrinsicWidth, intrinsicHeight) } }
            val drawBottom =
                bResid?.let { mContext.resources.getDrawable(it).apply { setBounds(0, 0, intrinsicWidth, intrinsicHeight) } }

            view.setCompoundDrawables(drawLeft, drawTop, drawRight, drawBottom)
        }


        fun setOnClickListener(viewId: Int, clickListener: View.OnClickListener?) {
            getView<View>(viewId).setOnClickListener(clickListener)
        }

        fun setOnItemClickListener(clickListener: View.OnClickListener) {
            itemView.setOnClickListener(clickListener)
        }

    }


    /**
     * Inflating with the parent but attachToRoot false applies the parent's layout params while
     * leaving the attaching to RecyclerView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonViewHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(getLayoutId(viewType), parent, false)
        mContext = view.context
        return CommonViewHolder(view)
    }


    /**
     * A null list counts as zero rows.
     */
    override fun getItemCount(): Int {
        return if (datas == null) {
            0
        } else {
            datas!!.size
        }
    }


    /**
     * Null items are ignored; the new item's index is the old size, so with three items the insert
     * is reported at position 3.
     */
    fun addItem(viewItem: T) {
        if (viewItem != null && datas != null) {
            datas!!.add(viewItem)
            notifyItemInserted(datas!!.size - 1)
        }
    }

    /**
     * Returns true if the last accepted click was under delayClickTime ago, and records the time
     * only when it returns false. Starting from an accepted click at 0, calls at 300 and 600 give
     * true and then false (600 - 0 >= 500), and 600 becomes the new reference.
     */
    fun isContinuousClick(): Boolean {
        val result = (SystemClock.uptimeMillis() - preClickTime < delayClickTime)
        if (!result) {
            preClickTime = SystemClock.uptimeMillis()
        }
        return result
    }
    /**
     * 追加到集合底部
     */
    fun addAll(newData: ArrayList<T>?) {
        // lastIndex is taken before appending, so with 5 items and 3 new ones the range inserted
        // is 5 to 7; a null newData appends nothing and reports a count of 0.
        if (datas != null) {
            val lastIndex = datas!!.size
            datas!!.addAll(newData ?: ArrayList())
            notifyItemRangeInserted(lastIndex, newData?.size ?: 0)
        } else {
            replaceAll(newData)
        }
    }

    /**
     * 替换原有集合
     */
    fun replaceAll(newData: ArrayList<T>?) {
        // clearAll first reports the old rows as removed, and then the new list is reported as
        // inserted from 0; newData must be non-null here.
        clearAll()
        datas = newData
        notifyItemRangeInserted(0, newData!!.size)
    }

    /**
     * Replaces the list and redraws every row, without range animations.
     */
    fun refreshData(newData: ArrayList<T>) {
        datas = newData
        notifyDataSetChanged()
    }

    /**
     * 清空集合并刷新列表
     */
    fun clearAll() {
        // A null or empty list is left as it is and nothing is notified.
        if (datas == null) return
        val preSize = datas!!.size
        if (preSize > 0) {
            // A fresh list is assigned rather than clearing the current one, so the list object
            // held before, possibly the caller's, keeps its items.
            datas = ArrayList()
            notifyItemRangeRemoved(0, preSize)
        }
    }
}
