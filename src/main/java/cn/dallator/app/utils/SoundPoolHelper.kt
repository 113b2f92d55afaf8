/*
 * Plays short sounds through one lazily built SoundPool owned by a process-wide singleton. play
 * and playAssets start an asynchronous load and register a pending action under the returned
 * sample id. The pool's single load-complete listener removes that action and runs it only on
 * success, which starts playback and records the sample and stream ids under the path or asset
 * name. stop and release use those maps to stop streams and unload samples. setMaxStreams only
 * counts if called before the first play, because the pool is built once with the value current at
 * that time.
 */
package cn.dallator.app.utils

import android.content.res.AssetFileDescriptor
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import android.text.TextUtils
import android.util.Log
import androidx.collection.ArrayMap
import cn.dallator.app.YLBApplication
import java.io.IOException
import kotlin.LazyThreadSafetyMode

/**
 * SoundPool的实现的音效播放工具类
 */
class SoundPoolHelper private constructor() {
    private var soundPool: SoundPool? = null
    /**
     * Sample id per path or asset name, written only after a successful load.
     */
    private val soundIds = ArrayMap<String?, Int>()
    /**
     * Stream id per name. Playing the same name again overwrites the entry, so older streams are
     * no longer tracked.
     */
    private val steamIds = ArrayMap<String?, Int>()
    /**
     * Playback actions waiting for their sample to finish loading, keyed by sample id.
     */
    private val pendingPlays = ArrayMap<Int, (SoundPool) -> Unit>()
    private var mMaxStreams = 4

    init {
        Log.d("SoundPoolHelper", "init")
    }

    companion object {
        fun getInstance() = instance
        @get:JvmName("instanceOf")
        val instance: SoundPoolHelper by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            SoundPoolHelper()
        }
    }

    fun setMaxStreams(maxStreams: Int): SoundPoolHelper {
        mMaxStreams = maxStreams
        // Returns the singleton so setup can be chained, e.g. instance.setMaxStreams(8).play(...).
        return instance
    }

    private fun initSoundPool() {
        if (soundPool == null) {
            soundPool = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val builder = SoundPool.Builder()
                builder.setMaxStreams(mMaxStreams)

                val attrBuilder = AudioAttributes.Builder()
                // Both API branches use the music stream, so sounds are routed the same way on old
                // and new devices.
                attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC)
                builder.setAudioAttributes(attrBuilder.build())

                builder.build()
            } else {
                SoundPool(mMaxStreams, AudioManager.STREAM_MUSIC, 0)
            }
            // Registered once, when the pool is created, and shared by every later load.
            soundPool?.setOnLoadCompleteListener { soundPool, sampleId, status ->
                val pending = pendingPlays.remove(sampleId)
                // A status of 0 means the load succeeded. On failure the pending action is
                // dropped, so nothing plays and neither map is updated.
                if (status == 0) {
                    pending?.invoke(soundPool)
                }
            }
        }
    }

    /**
     * 播放音效
     *
     * @param path       音效路径
     * @param priority   优先级
     * @param loopCount  循环次数，-1代表无限循环
     * @param volume     音量0-1
     * @return 加载的音效id
     */
    fun play(path: String?, priority: Int, loopCount: Int, volume: Float): Int {
        initSoundPool()
        //加载到内存中准备播放
        val soundId = soundPool?.load(path, priority) ?: 0
        // The pool keeps a single load listener, which runs the play registered for the loaded
        // sample id.
        pendingPlays[soundId] = { soundPool ->
                //播放音乐
                val steamId = soundPool.play(soundId, volume, volume, priority, loopCount, 1f)
                soundIds[path] = soundId
                steamIds[path] = steamId
        }
        // This is the sample id, not the stream id that pause and stop take. The stream id is
        // known only after loading, in steamIds.
        return soundId
    }

    fun playAssets(assetsFileName: String?, priority: Int, loopCount: Int, volume: Float): Int {
        initSoundPool()
        //加载到内存中准备播放
        var descriptor: AssetFileDescriptor? = null
        try {
            // A null or empty name, or an openFd IOException (logged), leaves descriptor null.
            if (!TextUtils.isEmpty(assetsFileName)) {
                descriptor = YLBApplication.instance?.assets?.openFd(assetsFileName!!)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        val soundId = soundPool?.load(descriptor, priority) ?: 0
        try {
            // The descriptor is closed right after load is called, whatever the load outcome, and
            // close errors are only logged.
            descriptor?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        pendingPlays[soundId] = { soundPool ->
                //播放音乐
                val steamId = soundPool.play(soundId, volume, volume, priority, loopCount, 1f)
                soundIds[assetsFileName] = soundId
                steamIds[assetsFileName] = steamId
        }
        return soundId
    }

    /**
     * Expects a stream id such as a value from steamIds, not the sample id that play returns.
     */
    fun pause(steamId: Int) {
        soundPool?.pause(steamId)
    }

    fun stop(steamId: Int) {
        soundPool?.stop(steamId)
        // Unloads the sample of the name whose stream matches. For example, stream 5 recorded
        // under "a.mp3" with sample 2 leads to unload(2). Neither map is changed here, and if no
        // name matches, only the stop happens.
        steamIds.entries.firstOrNull { it.value == steamId }?.let { soundIds[it.key] }?.let { unload(it) }
    }

    private fun unload(soundId: Int) {
        soundPool?.unload(soundId)
    }

    fun release() {
        if (soundPool != null) {
            // Each tracked stream goes through stop, which also unloads its sample. The loop below
            // then unloads every recorded sample. The pool itself is kept, so later plays reuse
            // it.
            for (mapEntry in steamIds.entries) {
                val steamId = mapEntry.value
                stop(steamId)
            }
            steamIds.clear()

            for ((_, value) in soundIds.entries) {
                unload(value)
            }
            soundIds.clear()
        }
    }
}
