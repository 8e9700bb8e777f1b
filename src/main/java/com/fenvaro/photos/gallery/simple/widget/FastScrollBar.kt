/*
 * Draws a fast scroll track with one text label per distinct sortKey, placed down the track in
 * proportion to the index where that key first appears. setItems rebuilds the key tables and
 * labels, and layoutLabels adds the label views through posted runnables. If the view has no
 * height yet, that work waits for onLayout, which also recomputes trackLength.
 */
package com.fenvaro.photos.gallery.simple.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import model.SortableItem

/**
 * 快速滚动条
 */
class FastScrollBar : FrameLayout {
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr)

    lateinit var mScrollBar: View
    lateinit var mData: TextView
    lateinit var mScrollBarTrack: View
    val scrollbar: View
        get() = mScrollBar

    /**
     * 最大label数
     */
    private var maxLabelCount = 10

    private val items: ArrayList<SortableItem> = ArrayList<SortableItem>()

    /**
     * 每个label第一次出现的位置
     */
    private val firstIndexMap: MutableMap<String, Int> = LinkedHashMap()
    private var firstLabel: String? = "0"

    /**
     * 最后一个label
     */
    private var lastLabel: String? = "0"

    /**
     * 数量
     */
    private val countMap: MutableMap<String, Int> = LinkedHashMap()

    /**
     * 轨道长度
     */
    private var trackLength = 0

    private var recyclerView: RecyclerView? = null

    private var bottomMargin = 0

    /**
     * label容器
     */
    private val labelViews = ArrayList<TextView>()

    /**
     * setItems increments this, so runnables posted for an older list see a mismatch and add
     * nothing.
     */
    private var labelGeneration = 0

    /**
     * 是否需要更新
     */
    private var layoutPending = false

    /**
     * Example: a key first seen at index 30 of 120 items, with a trackLength of 1000, gets
     * translationY 250.
     */
    fun layoutLabels() {
        if (height == 0) {
            layoutPending = true
            return
        }
        val generation = labelGeneration
        firstIndexMap.entries.forEach {
            val percent = it.value * 1f / items.size

            val entry = it
            post {
                if (generation != labelGeneration) return@post
                // One label per day, placed at its share of the track.
                val label = TextView(context)
                label.text = entry.key
                label.translationY = percent * trackLength
                labelViews.add(label)
                addView(label)
            }
        }
        
        // This is posted after the label runnables, so it runs after them and re-adds the track as
        // the last child, drawing it above the labels.
        post {
            removeView(mScrollBarTrack)
            addView(mScrollBarTrack)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // trackLength is set before the pending check, so deferred labels use the new length.
        trackLength = height - bottomMargin - 45
        if (layoutPending) {
            layoutLabels()
            layoutPending = false
        }
    }


    /**
     * 设置数据列表
     */
    fun setItems(list: List<SortableItem>) {
        this.items.clear()
        firstIndexMap.clear()
        countMap.clear()
        this.items.addAll(list)

        for (label in labelViews) {
            removeView(label)
        }
        labelViews.clear()
        labelGeneration++

        // An empty list clears the maps, the label views and the text.
        if (this.items.isNotEmpty()) {
            var count = 0
            for (i in 0 until this.items.size) {
                val label = this.items[i].sortKey
                if (label != null) {
                    // The counter resets only when a key is first seen, so for items grouped by
                    // key each countMap entry ends as that group's size. Items with a null sortKey
                    // are skipped.
                    if (!countMap.containsKey(label)) {
                        count = 0
                    }
                    count++
                    countMap[label] = count
                    if (!firstIndexMap.containsKey(label)) {
                        firstIndexMap[label] = i
                    }
                }
            }
            lastLabel = this.items[this.items.size - 1].sortKey
            firstLabel = this.items[0].sortKey

            layoutLabels()

            // mData is lateinit, so calling setItems with a non-empty list before mData is
            // assigned throws.
            val text = this.items[0].title
            mData.text = text

        } else {
            mData.text = ""
        }
    }


}
