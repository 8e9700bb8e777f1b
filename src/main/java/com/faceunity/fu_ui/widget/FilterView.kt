/*
 * Implements a bottom filter panel that waits for its first layout pass with a nonzero root
 * height, then, if pendingSetup is set, records its own height, feeds the view mode's categories
 * and filters to the two adapters and starts lifecycle-bound collection. showAndSelect and
 * moveDown slide the panel by exactly panelHeight, so they depend on that captured height.
 * showAndSelect reads the filter adapter's selected item to restore the seek bar and center both
 * lists. bindViewModel, showAndSelect and setMode all use filterCategoryAdapter and filterAdapter,
 * which must be assigned before any of them runs.
 */
package com.faceunity.fu_ui.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import beauty.camera.sticker.photoeditor.R
import com.faceunity.fu_ui.adapter.FilterAdapter
import com.faceunity.fu_ui.adapter.FilterCategoryAdapter
import com.faceunity.fu_ui.adapter.OnFilterSelectedListener
import com.faceunity.fu_ui.adapter.OnScrollListener
import com.faceunity.fu_ui.view.PhotoViewMode
import com.faceunity.fu_ui.view.ViewMode
import com.faceunity.fu_ui.widget.custom.seekbar.DiscreteSeekBar
import com.google.android.gms.internal.ads.z_2
import hb.PanelBinding
import ib.ProgressRange
import k2.LayoutInflaterHelper
import kotlinx.coroutines.launch
import nj.AnimationCallback

class FilterView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs), ViewTreeObserver.OnGlobalLayoutListener, OnFilterSelectedListener,
    OnScrollListener {

    lateinit var viewMode: ViewMode
    /**
     * Slide distance in pixels; it stays 0 until onGlobalLayout copies the height, and until then
     * both slides move by zero.
     */
    var panelHeight = 0
    lateinit var binding: PanelBinding
    lateinit var filterCategoryAdapter: FilterCategoryAdapter
    lateinit var filterAdapter: FilterAdapter
    /**
     * Passed to viewMode.loadSelection, after which its c value decides which filter the adapter
     * selects.
     */
    val filterData = z_2()

    /**
     * Last mode given to setMode: 3 expands the category list and activates the layouts, while 0
     * to 2 collapse and deactivate them.
     */
    var cameraSize = 1

    /**
     * Turns true only once a layout pass gives the root a nonzero height; showAndSelect returns
     * without doing anything until then.
     */
    var layoutReady = false
    /**
     * When true at the first sized layout, onGlobalLayout captures panelHeight and runs
     * bindViewModel and collectFlows.
     */
    var pendingSetup = false

    init {
        LayoutInflaterHelper(context).inflate(R.layout.layout_filter, this) {
            binding = PanelBinding(it)

            // Registered inside the inflate callback, after binding is assigned, because
            // onGlobalLayout reads binding.root.
            viewTreeObserver.addOnGlobalLayoutListener(this)
        }
    }

    fun bindViewModel() {
        // The selection is loaded first so the select call below reads the value loadSelection
        // left in filterData.
        viewMode.loadSelection(filterData)

        // 将数据设置给 Adapter
        // 设置分类数据
        filterCategoryAdapter.submitList(viewMode.getFilterState().categories)

        filterAdapter.submitList(viewMode.getFilterState().filters) {}
        filterAdapter.select(filterData.c)

        // Photo mode forces mode 3 with state 1 and hides imageView with INVISIBLE, so it still
        // keeps its space in the layout.
        if(viewMode is PhotoViewMode) {
            setMode(3, 1)
            (binding.imageView as ImageView).visibility = View.INVISIBLE
        }
    }

    /**
     * Resetting translationY to 0 makes the end position exactly panelHeight. With a zero duration
     * the panel jumps down, then becomes GONE before onEnd runs.
     */
    fun moveDown(onEnd: AnimationCallback?) {
        clearAnimation()
        translationY = 0f
        val animator = animate().translationY(panelHeight.toFloat()).setDuration(0L)
        animator.setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                visibility = View.GONE
                onEnd?.invoke()
            }
        })
        animator.start()
    }


    /**
     * Does nothing before the first sized layout. With a selected filter it restores the seek bar,
     * hides it for the item named "origin" and centers both lists. In every ready case it then
     * slides the panel up from panelHeight to 0.
     */
    fun showAndSelect(duration: Long) {
        if (!layoutReady) return

        val filterData = filterAdapter.currentList
        if (filterData.isNotEmpty()) {
            val selectedFilterPosition = filterAdapter.selectedPosition
            // A selected position of -1 means nothing is selected, so the list restore is skipped
            // but the panel still slides in.
            if (selectedFilterPosition != -1) {
                val item = filterAdapter.currentList[selectedFilterPosition]

                updateSeekBar(item.intensity, item.range)

                (binding.seekBar as DiscreteSeekBar).isVisible = item.name != "origin"

                val beautyViewItemWidth = resources.getDimension(R.dimen.beauty_view_item_width)
                // Left padding that centers one item. For example, a 1080 px screen and a 200 px
                // item give 440, so the item spans 440 to 640 and its center lands at 540.
                val offset =
                    (resources.displayMetrics.widthPixels - beautyViewItemWidth) / 2

                // The old position is saved before it is overwritten so that both the old and the
                // new category rows are rebound.
                filterCategoryAdapter.previousPosition = filterCategoryAdapter.selectedPosition
                filterCategoryAdapter.selectedPosition = item.categoryPosition
                filterCategoryAdapter.notifyItemChanged(filterCategoryAdapter.previousPosition)
                filterCategoryAdapter.notifyItemChanged(filterCategoryAdapter.selectedPosition)
                (binding.categoryList as RecyclerView).run { (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(filterCategoryAdapter.selectedPosition, offset.toInt()) }

                (binding.secondView as RecyclerView).run { (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(filterAdapter.selectedPosition, offset.toInt()) }
            }
        }

        clearAnimation()
        visibility = View.VISIBLE
        translationY = panelHeight.toFloat()
        animate().translationY(0f).setDuration(duration).setListener(
            object : AnimatorListenerAdapter() {}
        ).start()
    }

    /**
     * If the view has no view tree lifecycle owner yet, nothing is collected and no error is
     * raised. The three coroutines end when that owner's lifecycle is destroyed.
     */
    fun collectFlows() {
        // 收集 ViewModel 状态流
        findViewTreeLifecycleOwner()?.let { lifecycleOwner ->
            lifecycleOwner.lifecycleScope.launch { collectCategories(lifecycleOwner, this@FilterView) }
            lifecycleOwner.lifecycleScope.launch { collectFilters(lifecycleOwner, this@FilterView) }
            lifecycleOwner.lifecycleScope.launch { collectSelection(lifecycleOwner, this@FilterView) }
        }
    }


    override fun onGlobalLayout() {
        if (binding.root.height != 0) {
            // Unregistering here makes the setup branch run at most once per view.
            viewTreeObserver.removeOnGlobalLayoutListener(this)
            layoutReady = true

            if (pendingSetup) {
                panelHeight = height
                bindViewModel()
                collectFlows()
            }
        }
    }

    /**
     * Scrolls the list so the item at toPosition moves toward the screen center, unless the list
     * is already at the end in the direction of travel.
     */
    override fun scrollIntoCenter(view: RecyclerView, fromPosition: Int, toPosition: Int) {
        val layoutManager = view.layoutManager as LinearLayoutManager

        val first = layoutManager.Q0()

        val last = layoutManager.U0()

        val beautyViewItemWidth = resources.getDimension(R.dimen.beauty_view_item_width)

        val rect = Rect()
        // If r returns null, rect stays empty (all zeros), and the scroll decision below is made
        // from that empty rect.
        view.layoutManager?.r(toPosition)?.getGlobalVisibleRect(rect)
        val centerX = resources.displayMetrics.widthPixels / 2

        // The adapter is used only for itemCount; any other adapter type fails the cast.
        val adapter =
            if (view.adapter is FilterAdapter) view.adapter as FilterAdapter else view.adapter as FilterCategoryAdapter

        // A target beyond the item count leaves the list where it is.
        if (toPosition < adapter.itemCount) {
            // 列表已滑到头或尾、目标项无法再置中时，不滚动
            var needScroll = true
            if (fromPosition < toPosition) {
                // A global visible rect covers only the on-screen part of a clipped item, so when
                // moving forward the right edge is rebuilt from the left edge plus the item width.
                rect.right = rect.left + beautyViewItemWidth.toInt()
                needScroll =
                    if (first == 0) rect.centerX() > centerX else last != adapter.itemCount - 1
            } else {
                // The mirror case: when moving backward, the left edge is rebuilt from the right
                // edge, and the checks are swapped between the first and last items.
                rect.left = rect.right - beautyViewItemWidth.toInt()
                needScroll =
                    if (last == adapter.itemCount - 1) rect.centerX() < centerX else first != 0
            }

            Log.e("FilterView", "needScroll:" + needScroll)
            if (needScroll) {
                // Signed distance from the target center to the screen middle, for example 800 -
                // 540 = 260 on a 1080 px screen.
                val dx = rect.centerX() - centerX
                Log.e("FilterView", "dx:" + dx)
                view.V0(dx, 0, false)
            }
        }
    }

    /**
     * Sets progress to value / maxValue × 100 (truncated) and the marker to defaultValue /
     * maxValue. For example, max 1.0, default 0.4 and value 0.7 give progress 70 and a marker at
     * 0.4. A maxValue of 0 gives infinite or NaN ratios, which toInt turns into Int.MAX_VALUE or
     * 0.
     */
    fun updateSeekBar(value: Double, progressRange: ProgressRange) {
        val range = progressRange.defaultValue - 0.0
        val denominator = progressRange.maxValue - 0.0
        val outstandingPointPosition = ((range / denominator) * 1).toFloat()

        (binding.seekBar as DiscreteSeekBar).progress = (((value - 0.0) / denominator) * 100).toInt()
        (binding.seekBar as DiscreteSeekBar).setOutstandingPointPosition(outstandingPointPosition)

    }

    /**
     * A state of 1 activates thirdView and the seek bar; any other state deactivates them. Mode
     * values outside 0 to 3 change only cameraSize and these two flags. notifyDataSetChanged
     * rebinds every category row so the new expanded flag takes effect.
     */
    fun setMode(mode: Int, state: Int) {
        cameraSize = mode
        (binding.thirdView as ConstraintLayout).isActivated = (state == 1)
        (binding.seekBar as DiscreteSeekBar).isActivated = (state == 1)
        when(cameraSize){
            0 -> {
                (binding.topLayout as ConstraintLayout).isActivated = false
                (binding.middleLayout as ConstraintLayout).isActivated = false
                filterCategoryAdapter.expanded = false
                filterCategoryAdapter.notifyDataSetChanged()
                (binding.bottomLayout as ConstraintLayout).isActivated = false
            }

            1 -> {
                (binding.topLayout as ConstraintLayout).isActivated = false
                (binding.middleLayout as ConstraintLayout).isActivated = false
                filterCategoryAdapter.expanded = false
                filterCategoryAdapter.notifyDataSetChanged()
                (binding.bottomLayout as ConstraintLayout).isActivated = false
            }

            2 -> {
                (binding.topLayout as ConstraintLayout).isActivated = false
                (binding.middleLayout as ConstraintLayout).isActivated = false
                filterCategoryAdapter.expanded = false
                filterCategoryAdapter.notifyDataSetChanged()
                (binding.bottomLayout as ConstraintLayout).isActivated = false
            }

            3 -> {
                (binding.topLayout as ConstraintLayout).isActivated = true
                (binding.middleLayout as ConstraintLayout).isActivated = true
                filterCategoryAdapter.expanded = true
                filterCategoryAdapter.notifyDataSetChanged()
                (binding.bottomLayout as ConstraintLayout).isActivated = true
            }
        }
    }
}
