/*
 * Sets Glide's app-wide disk cache, memory cache, bitmap pool and default decode format when Glide
 * builds its instance. Each GlideBuilder setter keeps only the last value given, so the settings
 * that take effect are the external-preferred disk cache and a memory cache and bitmap pool of
 * memorySize bytes each.
 */
package cn.dallator.app.common

import android.content.Context
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool
import com.bumptech.glide.load.engine.cache.ExternalPreferredCacheDiskCacheFactory
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory
import com.bumptech.glide.load.engine.cache.LruResourceCache
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions

class GlobalGlideConfig : AppGlideModule() {


    /**
     * 100 MiB: 1024 * 1024 * 100 = 104857600 bytes, used for either disk cache.
     */
    var diskSize: Long = 1024L * 1024 * 100
    /**
     * One eighth of the heap limit as a Long; a 256 MiB limit gives 33554432 bytes.
     */
    var memorySize = Runtime.getRuntime().maxMemory().toInt() / 8L          // 得到CACHE最大值

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        super.applyOptions(context, builder)

        //设置磁盘缓存内部，指定缓存文件夹  内部缓存
        builder.setDiskCache(InternalCacheDiskCacheFactory(context, diskSize))
        //设置磁盘缓存外部，指定缓存文件夹  外部缓存
        builder.setDiskCache(ExternalPreferredCacheDiskCacheFactory(context, context.cacheDir.path, diskSize))


        val calculator = MemorySizeCalculator.Builder(context)
        val memoryCacheSize = calculator.build().memoryCacheSize //默认内存大小
        val bitmapPoolSize = calculator.build().bitmapPoolSize //默认bitmap池

        //设置内存缓存大小,我们这里设置默认值，也可以自己设置大小
        builder.setMemoryCache(LruResourceCache(memoryCacheSize.toLong()))
        //设置默认Bitmap池大小
        builder.setBitmapPool(LruBitmapPool(bitmapPoolSize.toLong()))

        //设置内存缓存大小为最大内存的1/8
        builder.setMemoryCache(LruResourceCache(memorySize))
        //设置Bitmap池大小为最大内存的1/8
        builder.setBitmapPool(LruBitmapPool(memorySize))

        //自定义解码格式
        //设置全局默认配置
        builder.setDefaultRequestOptions(RequestOptions().format(DecodeFormat.PREFER_ARGB_8888))
    }
}
