/*
 * Shows a horizontal list of styles above a seek bar, and slides itself vertically in and out of
 * view. Setup waits for the first layout in which binding.x has a non-zero height. If pendingInit
 * is set at that point, the view's height becomes the slide distance. The adapter is then filled
 * from viewMode, and three flows from viewMode keep the list, the selection and the seek bar
 * current. showWithAnimation and hideWithAnimation move the panel between translationOffset and 0.
 */
package com.faceunity.fu_ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.v3_2
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import beauty.camera.sticker.photoeditor.R
import com.faceunity.fu_ui.adapter.StyleAdapter
import com.faceunity.fu_ui.adapter.StyleItemListener
import com.faceunity.fu_ui.view.PhotoViewMode
import com.faceunity.fu_ui.view.ViewMode
import com.faceunity.fu_ui.view.sticker.StyleCallback
import com.faceunity.fu_ui.widget.custom.seekbar.DiscreteSeekBar
import f0.LayoutCallback
import ib.ProgressRange
import k2.LayoutInflaterHelper
import kotlinx.coroutines.launch
import tj.LifecycleFinder
import x1.ActionEndListener
import y2.SelectionState

class StyleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), ViewTreeObserver.OnGlobalLayoutListener, StyleItemListener {
    var currentMode = 1
    /**
     * Slide distance in pixels. It stays 0 until onGlobalLayout runs with pendingInit set, so
     * earlier show or hide calls move the view by nothing.
     */
    var translationOffset = 0

    val selectionState = SelectionState(2)
    lateinit var binding: v3_2
    lateinit var styleAdapter: StyleAdapter
    lateinit var viewMode: ViewMode
    /**
     * Must be true before the first measured layout, because the listener checks it once and then
     * removes itself.
     */
    var pendingInit = false
    var laidOut = false

    init {
        val callback = LayoutCallback(this, 20)
        LayoutInflaterHelper(context).inflate(R.layout.layout_style, this, callback)
    }

    override fun onGlobalLayout() {
        // Removing the listener here makes the setup below run at most once, and only after a
        // non-zero height.
        if ((binding.x as ConstraintLayout).height != 0) {
            viewTreeObserver.removeOnGlobalLayoutListener(this)
            laidOut = true
            if (pendingInit) {
                translationOffset = height
                refreshStyles()
                observeViewModel()
            }
        }
    }

    /**
     * The selection state is handed to viewMode before the list is read. The adapter's old
     * selected position becomes previousPosition, and selectionState.selected becomes the new one.
     * In PhotoViewMode it also switches to mode 3 with the filter flag on and hides binding.y.
     */
    fun refreshStyles() {
        viewMode.attachSelection(selectionState)
        val source = viewMode.currentStyles().list
        val cb = StyleCallback(8)
        styleAdapter.submit(source, cb)
        val next = selectionState.selected
        val prevIdx = styleAdapter.selectedPosition
        styleAdapter.previousPosition = prevIdx
        styleAdapter.selectedPosition = next
        if (viewMode is PhotoViewMode) {
            setMode(3, 1)
            (binding.y as ImageView).visibility = INVISIBLE
        }
    }

    fun hideWithAnimation(onEnd: () -> Unit) {
        clearAnimation()
        translationY = 0f
        val listener = ActionEndListener(onEnd, this, 6)
        // With a duration of 0, the move to translationOffset happens at once, and onEnd is handed
        // to the end listener.
        animate().translationY(translationOffset.toFloat()).setDuration(0).setListener(listener).start()
    }

    fun showWithAnimation(duration: Long) {
        if (!laidOut) {
            return
        }
        when {
            styleAdapter.currentList.isEmpty() -> Unit
            styleAdapter.selectedPosition == -1 -> Unit
            else -> {
                val selectedItem = styleAdapter.currentList[styleAdapter.selectedPosition]
                val progress = selectedItem.config.value
                updateSeekBar(progress, selectedItem.range)
                // The seek bar is hidden only for the item whose tag is "origin".
                val filterKey = selectedItem.config.tag
                (binding.T as DiscreteSeekBar).visibility = if (filterKey == "origin") INVISIBLE else VISIBLE
                // For example, a 1080 px wide screen and a 200 px item give an offset of 440.
                val itemWidth = resources.getDimension(R.dimen.beauty_view_item_width)
                // Centers the selected item horizontally.
                val scrollOffset = (resources.displayMetrics.widthPixels - itemWidth) / 2
                ((binding.S as RecyclerView).layoutManager as LinearLayoutManager)
                    .scrollToPositionWithOffset(styleAdapter.selectedPosition, scrollOffset.toInt())
            }
        }
        clearAnimation()
        visibility = VISIBLE
        // Starting from the hidden offset, the view slides up to 0 over the given duration.
        translationY = translationOffset.toFloat()
        val listener = AnimatorEndListener(1)
        animate().translationY(0f).setDuration(duration).setListener(listener).start()
    }

    /**
     * Each collector restarts whenever the lifecycle reaches STARTED and is cancelled when it
     * falls below. If no owner is found, nothing is collected. A styles emission reloads the whole
     * list and ignores the emitted value.
     */
    fun observeViewModel() {
        val host = LifecycleFinder.find(this)

        host?.run {
            lifecycleScope.launch {
                repeatOnLifecycle(Lifecycle.State.STARTED) {
                    viewMode.styles.collect {
                        refreshStyles()
                    }
                }
            }
            lifecycleScope.launch {
                repeatOnLifecycle(Lifecycle.State.STARTED) {
                    viewMode.selection.collect { index ->
                        styleAdapter.refresh(index)
                    }
                }
            }
            lifecycleScope.launch {
                repeatOnLifecycle(Lifecycle.State.STARTED) {
                    viewMode.progress.collect { value ->
                        updateSeekBar(value.value, value.range)
                    }
                }
            }
        }
    }

    /**
     * Both values are scaled against range.max only. Progress is value/max as a percent, and the
     * marked point is min/max. For example, min 20, max 100 and value 50 give progress 50 and
     * point 0.2, with fractions truncated by toInt.
     */
    fun updateSeekBar(value: Double, range: ProgressRange) {
        val minValue = range.min
        val minDelta = minValue - 0.0
        val maxDelta = range.max - 0.0
        val pointPosition = minDelta / maxDelta * 1
        val progress = (value - 0.0) / maxDelta * 100
        (binding.T as DiscreteSeekBar).progress = progress.toInt()
        (binding.T as DiscreteSeekBar).setOutstandingPointPosition(pointPosition.toFloat())
    }

    /**
     * filterMode 1 activates U and T, and any other value deactivates them. Modes 0 to 2
     * deactivate R and Q, mode 3 activates them, and other values leave them unchanged.
     */
    fun setMode(mode: Int, filterMode: Int) {
        currentMode = mode
        val isFilter = filterMode == 1
        (binding.U as ConstraintLayout).isActivated = isFilter
        (binding.T as DiscreteSeekBar).isActivated = isFilter
        when (currentMode) {
            0 -> {
                (binding.R as ConstraintLayout).isActivated = false
                (binding.Q as ConstraintLayout).isActivated = false
            }
            1 -> {
                (binding.R as ConstraintLayout).isActivated = false
                (binding.Q as ConstraintLayout).isActivated = false
            }
            2 -> {
                (binding.R as ConstraintLayout).isActivated = false
                (binding.Q as ConstraintLayout).isActivated = false
            }
            3 -> {
                (binding.R as ConstraintLayout).isActivated = true
                (binding.Q as ConstraintLayout).isActivated = true
            }
        }
    }
}
