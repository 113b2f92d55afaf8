/*
 * Binds home-screen entries. Ordinary entries show a title with a top icon and a badge count,
 * while type 3 entries show an image carousel instead. Binding a type 3 row stores its Banner in
 * ivBanner and configures it, so setBannerData must be called after such a row is bound, or its
 * images and start call go nowhere. Carousel taps go to singleCallback with code 2 and the page
 * position.
 */
package cn.dallator.app.adapter

import android.view.View
import android.widget.TextView

import cn.dallator.app.R
import cn.dallator.app.utils.GlideImageLoader

import com.dalvovex.networkapi.api.model.CommonModel
import com.dalvovex.networkapi.api.model.HomeModel
import com.youth.banner.Banner
import com.youth.banner.Transformer

/**
 * HomeItemAdapter
 * 首页子列表
 */

class HomeItemAdapter(homeModels: ArrayList<HomeModel>) : BaseAdapter<HomeModel>(homeModels) {

    /**
     * Holds the most recently bound carousel; it stays null until a type 3 row has been bound.
     */
    private var ivBanner: Banner? = null

    override fun onBindViewHolder(holder: BaseAdapter.CommonViewHolder, position: Int) {
        val home = datas?.get(position)
        home?.let {
            holder.itemView.setOnClickListener { v -> mRVItemClickListener?.onItemClick(v, position, home) }
            holder.setText(R.id.tvHomeItem, home.Title)
            if (home.type == 3) {
                initBanner(holder.getView(R.id.ivBanner) as Banner)
                holder.setVisible(R.id.ivBanner, View.VISIBLE)
                holder.setVisible(R.id.tvHomeCount, View.GONE)
                holder.setVisible(R.id.tvHomeItem, View.GONE)
            } else {
                holder.setVisible(R.id.ivBanner, View.GONE)
                holder.setVisible(R.id.tvHomeCount, View.VISIBLE)
                holder.setVisible(R.id.tvHomeItem, View.VISIBLE)
            }
            // This runs after the type branch, so a nonzero count makes the badge visible again
            // even on a type 3 row.
            if (home.count != 0) {
                holder.setText(R.id.tvHomeCount, home.count.toString())
                holder.setVisible(R.id.tvHomeCount, View.VISIBLE)
            } else {
                holder.setVisible(R.id.tvHomeCount, View.GONE)
            }
            setDrawableTop(holder.getView(R.id.tvHomeItem) as TextView, home.icon)
        }
    }

    fun setBannerData(banners: ArrayList<CommonModel>) {
        ivBanner?.setImages(banners)
        ivBanner?.start()
    }

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_home
    }

    private fun initBanner(view: Banner) {
        this.ivBanner = view
        // 不显示指示器
        view.setBannerStyle(0)
        view.setImageLoader(GlideImageLoader())
        view.setBannerAnimation(Transformer.Default)
        view.isAutoPlay(true)
        // Auto-play advances every 2000 ms.
        view.setDelayTime(2000)
        // 指示器居右
        view.setIndicatorGravity(7)

        view.setOnBannerListener { position -> singleCallback?.onSingleCallback(2, position) }
    }

    private fun setDrawableTop(textView: TextView, resId: Int) {
        mContext?.let {
            val drawableTop = it.resources?.getDrawable(resId, null)
            // setCompoundDrawables draws nothing without bounds, so the icon is first sized to a
            // dip_27 square.
            drawableTop?.setBounds(0, 0, it.resources.getDimension(R.dimen.dip_27).toInt(), it.resources.getDimension(R.dimen.dip_27).toInt())
            textView.setCompoundDrawables(null, drawableTop, null, null)
        }

    }

}
