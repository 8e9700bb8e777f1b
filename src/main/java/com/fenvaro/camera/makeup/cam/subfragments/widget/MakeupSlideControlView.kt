/*
 * Shows the beauty menu as a vertical list and keeps its selection in step with BeautyViewModel in
 * both directions. When a user scroll settles, the index of the first fully visible item is
 * written to the view model. While the view is attached, each index the view model emits scrolls
 * the list to that item. Both paths share lastSnapPosition, so a settle on an index just received
 * from the view model is not written back to it.
 */
package com.fenvaro.camera.makeup.cam.subfragments.widget

import adapter.BeautyMenuAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.O_2
import androidx.recyclerview.widget.RecyclerView
import com.fenvaro.camera.makeup.commonui.viewmodel.BeautyViewModel
import databinding.MakeupSlideControlBinding
import decoration.EdgePaddingDecoration
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class MakeupSlideControlView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * This is resolved on first use, not at construction. The hosting context must be a
     * ViewModelStoreOwner, or the cast throws.
     */
    private val beautyViewModel by lazy {
        ViewModelProvider(context as ViewModelStoreOwner)[BeautyViewModel::class.java]
    }
    private val scrollHelper: () -> Unit = {}
    // Remembers the last reported or followed position so settling again on the same item does
    // not push the same index twice.
    private var lastSnapPosition = RecyclerView.NO_POSITION
    private var collectJob: Job? = null
    private val adapter = BeautyMenuAdapter(context) { }
    private val itemDecoration = EdgePaddingDecoration(2).apply {
        topDecoration = 0
        bottomDecoration = 0
    }
    private val snapHelper = O_2(0)
    private val layoutManager = LinearLayoutManager(LinearLayoutManager.VERTICAL)
    private val binding: MakeupSlideControlBinding

    init {
        inflate(context, R.layout.mkc_beauty_control_layout, this)
        // Binding is done on this view after inflate has added the layout as its children, so the
        // binding finds its views under this view.
        binding = MakeupSlideControlBinding.bind(this)
        val edgeLength = resources.getDimensionPixelOffset(R.dimen.level_padding_field)
        // The layout's list must be a FadingEdgeRecyclerView, or this cast throws. Fades of
        // edgeLength pixels are then turned on at both ends.
        val recyclerView = binding.recyclerView as FadingEdgeRecyclerView
        recyclerView.setEdgeLength(edgeLength)
        recyclerView.setStartFadeEnable(true)
        recyclerView.setEndFadeEnable(true)
        recyclerView.setLayoutManager(layoutManager)
        recyclerView.setAdapter(adapter)
        recyclerView.Q(itemDecoration)
        snapHelper.a(recyclerView)
        recyclerView.R(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState != RecyclerView.SCROLL_STATE_IDLE) return
                // Only a settled list is read, and its first fully visible item is taken as the
                // selection. NO_POSITION, as with an empty adapter, is ignored.
                val position = layoutManager.findFirstCompletelyVisibleItemPosition()
                if (position != RecyclerView.NO_POSITION && position != lastSnapPosition) {
                    lastSnapPosition = position
                    beautyViewModel.setSelectedBeautyIndex(position)
                }
            }
        })
    }

    private fun scrollToPosition(position: Int) {
        val recyclerView = binding.recyclerView as FadingEdgeRecyclerView
        recyclerView.T0(position)
        // Recording the target here means the idle event caused by this programmatic jump finds
        // the same index, so it does not write that index back to the view model.
        lastSnapPosition = position
        // The item's offset can only be measured after layout is complete. Before that, the
        // alignment is put off until the next layout pass.
        if (recyclerView.isLaidOut() && !recyclerView.isLayoutRequested) {
            val child = recyclerView.r0(position)
            if (child != null) {
                val snapDistances =
                    snapHelper.b(layoutManager, child.c)
                // The two values from snapHelper.b are applied as x and y scroll amounts. If no
                // child is found for the position, only the jump above takes effect.
                recyclerView.scrollBy(snapDistances[0], snapDistances[1])
            }
        } else {
            recyclerView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    // The listener is removed first, so the alignment runs for one layout pass
                    // only and not on every later layout change.
                    v.removeOnLayoutChangeListener(this)
                    val child = recyclerView.r0(position)
                    if (child != null) {
                        val snapDistances = snapHelper.b(layoutManager, child.c)
                        recyclerView.scrollBy(snapDistances[0], snapDistances[1])
                    }
                }
            })
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Pad both ends so the first and last items can be snapped to the centre
        val decorationSize = (bottom - top) / 2 - (right - left) / 2
        itemDecoration.topDecoration = decorationSize
        itemDecoration.bottomDecoration = decorationSize
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Collection runs in the owner's lifecycle scope and is cancelled on detach; with no
        // owner, nothing is collected.
        collectJob?.cancel()
        collectJob = findViewTreeLifecycleOwner()?.lifecycleScope?.launch {
            beautyViewModel.selectedBeautyIndex.collect { scrollToPosition(it) }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        collectJob?.cancel()
        collectJob = null
    }

    companion object {

        const val DEFAULT_VALUE = 0
    }
}
