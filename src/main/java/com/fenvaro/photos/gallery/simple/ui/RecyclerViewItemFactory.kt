/*
 * Creates RecyclerView cells ahead of need as the list scrolls. Each scroll callback works out the
 * scroll direction. prefetchAround then picks the positions just past the visible edge that the
 * last window did not cover. asyncCreateViewHolder inflates each position's layout on the IO
 * dispatcher and builds the holder on the main thread, storing it in a bounded stack pool per view
 * type. A separate synchronous path, prepare, fills holderCaches for the first poolSize positions.
 * The last first position, visible span, item count and prefetched range are kept between
 * callbacks, so repeated callbacks do not request the same positions again.
 */
package com.fenvaro.photos.gallery.simple.ui

import android.content.Context
import android.util.Log
import android.util.SparseArray
import android.view.InflateException
import android.view.LayoutInflater
import android.view.View
import androidx.core.util.Pools
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.max
import kotlin.math.min

/**
 * poolSize serves two roles: the number of positions prefetched past the visible edge, and the
 * capacity of each per-type pool.
 */
class RecyclerViewItemFactory(
    context: Context,
    private val viewHolderFactory: ViewHolderFactory,
    private val poolSize: Int,
    //预加载作用域
    private val lifecycleScope: LifecycleCoroutineScope
) : RecyclerView.OnScrollListener() {

    /**
     * -1 means no scroll has been seen yet, so a first callback at position 0 counts as a downward
     * scroll.
     */
    private var lastFirstVisible = -1
    private var lastVisibleCount = -1
    private var itemCount = 0
    /**
     * Together with prefetchedEnd, this is the half-open range last handed to
     * asyncCreateViewHolder, used to skip positions already requested.
     */
    private var prefetchedStart = 0
    private var prefetchedEnd = 0
    private var prefetchEnabled = true
    private val inflater: LayoutInflater
    /**
     * Keyed by view type and written only inside the main-thread block of asyncCreateViewHolder.
     */
    private val pools: MutableMap<Int, ViewHolderPool<RecyclerView.ViewHolder>>

    init {
        this.pools = LinkedHashMap();
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * The callers here treat a view type or layout id of zero or below as nothing to build.
     */
    interface ViewHolderFactory {

        fun getItemType(position: Int): Int

        fun createViewHolder(
            viewType: Int,
            parent: android.view.ViewGroup
        ): RecyclerView.ViewHolder?

        fun getLayoutResId(itemType: Int): Int

        fun createViewHolderFromView(view: View, itemType: Int): RecyclerView.ViewHolder?
    }

    /** Set until the first cell is asked for; prepare then fills the caches once. */
    var needsPrepare = true

    /** Cells made ahead of time, by view type. */
    val holderCaches = SparseArray<java.util.ArrayDeque<RecyclerView.ViewHolder>>()

    val holderFactory: ViewHolderFactory get() = viewHolderFactory

    /** Makes the cells of the first poolSize positions ahead of time. */
    fun prepare(parent: android.view.ViewGroup) {
        // Stops at the first position whose type is zero or negative, while a null holder only
        // skips that one position.
        for (position in 0 until poolSize) {
            val itemType = viewHolderFactory.getItemType(position)
            if (itemType <= 0) break
            val holder = viewHolderFactory.createViewHolder(itemType, parent) ?: continue
            val cache = holderCaches.get(itemType) ?: java.util.ArrayDeque<RecyclerView.ViewHolder>().also { holderCaches.put(itemType, it) }
            cache.offer(holder)
        }
    }

    fun asyncCreateViewHolder(position: Int) {
        val itemType = viewHolderFactory.getItemType(position)
        val pool = pools[itemType]
        // This check runs before launching, so the pool can still fill during inflation; release
        // then returns false and the new holder is dropped.
        if (pool != null && pool.getSize() >= pool.getMaxSize()) return
        val layoutResId = viewHolderFactory.getLayoutResId(itemType)
        if (layoutResId <= 0) return
        lifecycleScope.launch(Dispatchers.IO) {
            //split work in background
            //以自定义ItemView为例
            try {
                // With a null parent, the layout params of the XML root are not applied to the
                // view.
                val view = inflater.inflate(layoutResId, null)
                // Building the holder and writing to the pool run on the main thread; only
                // inflation runs on IO.
                withContext(Dispatchers.Main) {
                    var creatViewHolderFromView =
                        viewHolderFactory.createViewHolderFromView(view, itemType)
                    if (creatViewHolderFromView != null) {
                        //除了布局创建，其他初始化工作在主线程完成
                        //检测面板状态pool是否还存在
                        if(pools[itemType]==null){
                            // A pool is created for a type when its first holder arrives.
                            pools[itemType] = ViewHolderPool(poolSize);
                        }
                        pools[itemType]?.release(creatViewHolderFromView)
                    }
                }
            } catch (e: InflateException) {
                // Only inflation errors are caught, and the position is then simply not
                // prefetched.
                Log.e("RecyclerViewItemFactory", "asyncCreateViewHolder: ", e)
            }

        }
    }

    private class ViewHolderPool<T : Any>(private val maxSize: Int) :
        Pools.Pool<T> {
        private var size = 0
        private val items: SparseArray<T>

        init {
            this.items = SparseArray<T>(maxSize)
        }

        override fun release(instance: T): Boolean {
            //是否在池子里面
            if (items.indexOfValue(instance) >= 0) {
                // A holder already present is rejected with an exception rather than stored twice.
                throw IllegalStateException("Already in the pool!")
            }

            if (size < maxSize) {
                // Items sit at keys 0 to size-1, so the pool behaves as a stack.
                items.put(size, instance)
                ++size
                return true
            }

            return false
        }

        override fun acquire(): T? {
            if (size > 0) {
                // Returns the most recently released item.
                val instancePosition: Int = size - 1
                val instance = items.get(instancePosition)
                items.remove(instancePosition)
                --size
                return instance
            }
            return null
        }

        fun getSize(): Int {
            return size
        }

        fun getMaxSize(): Int {
            return maxSize
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        //TODO 检测开关是否打开
        prefetchOnScroll(recyclerView)
    }

    fun prefetchOnScroll(recyclerView: RecyclerView): Unit {
        val lm = recyclerView.layoutManager as LinearLayoutManager
        val firstVisible: Int = lm.findFirstVisibleItemPosition();
        // This is one less than the number of visible items: for example, first 10 and last 15
        // give 5.
        val visibleCount = Math.abs(firstVisible - lm.findLastVisibleItemPosition())
        val adapter = recyclerView.adapter!!
        //获取数据大小，用意看itemCount和adapterItemCount是否改变
        val adapterItemCount = adapter.itemCount
        // Nothing changes when the position, span and adapter size all match the last call.
        if (firstVisible == lastFirstVisible && visibleCount == lastVisibleCount && adapterItemCount == itemCount) return
        itemCount = adapterItemCount
        if (firstVisible > lastFirstVisible) { //滚动方向向下
            // Downward scrolling prefetches from the last visible position onward.
            prefetchAround(firstVisible + visibleCount, true);
        } else if (firstVisible < lastFirstVisible) { //滚动方向向上，不包含静止（静止只有状态改变回进行预加载）
            prefetchAround(firstVisible, false);
        }
        lastFirstVisible = firstVisible;
        lastVisibleCount = visibleCount;
    }

    /**
     * Example with poolSize 5 and itemCount 24: forward from 20 with prefetchedEnd 22 gives 22 to
     * 25, clamped to 22 to 24, creating 22 and 23. Backward from 10 with prefetchedStart 12 gives
     * 5 to 10, creating 9 down to 5.
     */
    private fun prefetchAround(position: Int, forward: Boolean) {
        val targetPrefetchPosition: Int
        targetPrefetchPosition = if (forward) {
            //下滚
            position + poolSize
        } else {
            //上滚
            position - poolSize
        }
        //根据预计加载的位置与当前位置比较，判定预加载方向
        var start: Int
        var end: Int
        if (position < targetPrefetchPosition) {
            //forward down start, end
            start = max(prefetchedEnd, position)
            end = targetPrefetchPosition
        } else {
            //forward up
            start = targetPrefetchPosition
            end = min(prefetchedStart, position)
        }

        //max(0, start) 负向预加载限制，最小值为0(第一个item)
//        则不能越界出现负数
        //min(itemCount, end) 正向预加载限制，最大值 为数据长度(最后一个item)
//        则不能越界
        start = Math.min(itemCount, Math.max(0, start))
        // start is clamped into 0 to itemCount, and end only to at most itemCount.
        end = Math.min(itemCount, end)
        // Immediately create View holder
        //创建viewHolder，不绑定数据
        if (position < targetPrefetchPosition) {
            for (i in start until end) {
                asyncCreateViewHolder(i);
            }
        } else {
            // Backward windows are requested nearest-first, from end-1 down to start.
            for (i in end - 1 downTo start) {
                asyncCreateViewHolder(i);
            }
        }

        // Remember what's been prefetched for next time
        prefetchedStart = start
        prefetchedEnd = end
    }
}
