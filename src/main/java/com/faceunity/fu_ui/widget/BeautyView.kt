/*
 * Hosts the beauty editing panel. It inflates its layout asynchronously and waits for the first
 * global layout with a measured container, where it records its size. If shouldInitOnLayout is set
 * at that point, it then fills the skin, shape and light-makeup lists from viewMode and starts
 * three observers. The enabled state of the clear and reset buttons follows the list of the
 * selected tab, the seek bar mirrors the selected item's value within its ValueRange, and setState
 * passes the shown and active flags to the panel's controls and to all three adapters. Every
 * lateinit field must be assigned before any method reads it.
 */
package com.faceunity.fu_ui.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Log
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.fragment.app.y0_2
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import anim.IndexedAnimatorListener
import beauty.camera.sticker.photoeditor.R
import callback.FuCallback
import com.faceunity.fu_ui.view.ActivatedBeautyViewModel
import com.faceunity.fu_ui.view.BeautyViewModel
import com.faceunity.fu_ui.view.sticker.IndexedRunnable
import com.faceunity.fu_ui.adapter.BeautyAdapter
import com.faceunity.fu_ui.adapter.LightMakeupAdapter
import com.faceunity.fu_ui.adapter.BeautyAdapterListener
import com.faceunity.fu_ui.adapter.LightMakeupAdapterListener
import databinding.LayoutBeautyBinding
import dispatch.IndexedCallback
import inflation.AsyncViewInflater
import model.ValueRange

class BeautyView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs),
    ViewTreeObserver.OnGlobalLayoutListener, BeautyAdapterListener, LightMakeupAdapterListener {

    private val tag = "BeautyView"
    var viewHeight = 0
    var viewWidth = 0
    /**
     * Set true only in onGlobalLayout; until then selectRadioItem and animateMoveUp return without
     * doing anything.
     */
    var layoutReady = false
    /**
     * When this is true at the first completed layout, onGlobalLayout loads the adapter data and
     * launches the observers.
     */
    var shouldInitOnLayout = false

    lateinit var fuCallback: FuCallback
    lateinit var viewMode: BeautyViewModel
    lateinit var fragmentManager: y0_2

    lateinit var binding: LayoutBeautyBinding

    lateinit var skinAdapter: BeautyAdapter
    lateinit var shapeAdapter: BeautyAdapter
    lateinit var lightMakeupAdapter: BeautyAdapter
    lateinit var lightMakeupSecondaryAdapter: LightMakeupAdapter

    /**
     * Holds a tab view id; tab-specific work runs only for the skin, shape or light-makeup id, and
     * any other id skips it.
     */
    var selectedTab = R.id.beauty_top_skin
    /**
     * Starts at 1, between STATE_HIDDEN and STATE_SHOWN, until setState overwrites it.
     */
    var panelState = 1

    init {
        // Inflating layout_beauty into this frame goes through AsyncViewInflater with a callback
        // that holds this view, rather than inflating inline.
        AsyncViewInflater(context).inflate(R.layout.layout_beauty, this, IndexedCallback(this, 17))
    }

    /**
     * For the skin and shape tabs, clear is enabled when any item differs from its offValue, and
     * reset is enabled when any item differs from its defaultValue. With an empty list both stay
     * disabled, and disabled controls are dimmed to 0.5 alpha.
     */
    fun updateTabEnablement() {
        if (selectedTab == R.id.beauty_top_skin) {
            binding.apply {
                val hasBuffable = skinAdapter.currentList.any { p -> p.value != p.range.offValue }
                clearButton.alpha = if (hasBuffable) 1f else 0.5f
                clearButton.isEnabled = hasBuffable
                val hasWhitenable = skinAdapter.currentList.any { p -> p.value != p.range.defaultValue }
                resetButton.alpha = if (hasWhitenable) 1f else 0.5f
                resetButton.isEnabled = hasWhitenable
                resetLabel.alpha = if (hasWhitenable) 1f else 0.5f
                resetLabel.isEnabled = hasWhitenable
            }
        } else if (selectedTab == R.id.beauty_top_shape) {
            binding.apply {
                val hasBuffable = shapeAdapter.currentList.any { p -> p.value != p.range.offValue }
                clearButton.alpha = if (hasBuffable) 1f else 0.5f
                clearButton.isEnabled = hasBuffable
                val hasWhitenable = shapeAdapter.currentList.any { p -> p.value != p.range.defaultValue }
                resetButton.alpha = if (hasWhitenable) 1f else 0.5f
                resetButton.isEnabled = hasWhitenable
                resetLabel.alpha = if (hasWhitenable) 1f else 0.5f
                resetLabel.isEnabled = hasWhitenable
            }
        } else if (selectedTab == R.id.beauty_top_light_makeup) {
            binding.apply {
                // The light-makeup tab uses one test for both controls: any item whose key is
                // non-null and is not "light_makeup_lipstick_0".
                val hasBuffable = lightMakeupAdapter.currentList.any { p -> p.key != null && p.key != "light_makeup_lipstick_0" }
                clearButton.alpha = if (hasBuffable) 1f else 0.5f
                clearButton.isEnabled = hasBuffable
                val hasWhitenable = lightMakeupAdapter.currentList.any { p -> p.key != null && p.key != "light_makeup_lipstick_0" }
                resetButton.alpha = if (hasWhitenable) 1f else 0.5f
                resetButton.isEnabled = hasWhitenable
                resetLabel.alpha = if (hasWhitenable) 1f else 0.5f
                resetLabel.isEnabled = hasWhitenable
            }
        }

    }

    /**
     * The button state is refreshed right after the three lists are submitted. An activated view
     * model also forces the shown and active state, hides the toggle, the clear button and the
     * auxiliary view, and shows the reset label.
     */
    fun loadAdapterData() {
        skinAdapter.submitList(viewMode.beautyConfig().skinItems, IndexedRunnable(4))
        shapeAdapter.submitList(viewMode.beautyConfig().shapeItems, IndexedRunnable(5))
        lightMakeupAdapter.submitList(viewMode.beautyConfig().lightMakeupItems, IndexedRunnable(6))
        updateTabEnablement()

        if (viewMode is ActivatedBeautyViewModel) {
            setState(BeautyView.STATE_SHOWN, FLAG_ACTIVE)
            binding.stateToggle.visibility = GONE
            binding.clearButton.visibility = INVISIBLE
            binding.resetLabel.visibility = VISIBLE
            binding.auxiliaryView.visibility = INVISIBLE
        }
    }

    /**
     * On the light-makeup tab, the primary list is shown and the secondary list is emptied and
     * hidden before the group switches to itemId.
     */
    fun selectRadioItem(itemId: Int) {
        if(!layoutReady)
            return
        if (selectedTab == R.id.beauty_top_light_makeup) {
            binding.lightMakeupList.visibility = VISIBLE

            lightMakeupSecondaryAdapter.submitList(null)
            binding.lightMakeupSecondaryList.visibility = INVISIBLE
        }
        binding.topTabGroup.check(itemId)
    }

    /**
     * Translation is reset to 0 and then moved by viewHeight with zero duration, so the panel
     * jumps down by its own height at once. viewHeight is 0 before the first layout, so the view
     * stays in place until then.
     */
    fun animateMoveDown(onEnd: (() -> Unit)) {
        Log.e("StickerView", "moveDownAnimator:")

        clearAnimation()
        translationY = 0f
        animate()
            .translationY(viewHeight.toFloat())
            .setDuration(0)
            .setListener(IndexedAnimatorListener(onEnd, this, 2))
            .start()

    }

    /**
     * Before the slide, the seek bar is synced to the selected skin or shape item. The
     * light-makeup tab, or no selection, leaves it unchanged. The animation starts one viewHeight
     * down and ends at 0.
     */
    fun animateMoveUp(duration: Long) {
        if(!layoutReady)
            return

        if (selectedTab == R.id.beauty_top_skin) {
            val selected = skinAdapter.selectedPosition
            if (selected != RecyclerView.NO_POSITION) {
                val item = skinAdapter.currentList[selected]
                updateSeekBar(item.value, item.range)
            }

        } else if (selectedTab == R.id.beauty_top_shape) {
            val selected = shapeAdapter.selectedPosition
            if (selected != RecyclerView.NO_POSITION) {
                val item = shapeAdapter.currentList[selected]
                updateSeekBar(item.value, item.range)
            }
        }

        updateTabEnablement()

        clearAnimation()
        translationY = viewHeight.toFloat()
        animate()
            .translationY(0f)
            .setDuration(duration)
            .setListener(androidx.appcompat.widget.d_2(this, 4))
            .start()

    }

    /**
     * Does nothing when no lifecycle owner is found in the view tree. Otherwise, it passes the
     * owner's lifecycle scope and each of the three observe blocks to the same helper.
     */
    fun launchObservers() {
        val owner = viewtree.ViewTreeOwners.findLifecycleOwner(this)
        if (owner != null) {
            val lifecycleScope = coroutines.LifecycleScopes.of(owner)
            com.bumptech.glide.d_2.K(lifecycleScope, null, observeFirst(owner, this, null), 3)
            com.bumptech.glide.d_2.K(lifecycleScope, null, observeSecond(owner, this, null), 3)
            com.bumptech.glide.d_2.K(lifecycleScope, null, observeThird(owner, this, null), 3)
        }
    }

    override fun onGlobalLayout() {
        // Returning early keeps the listener registered, so a later layout pass retries once the
        // container has a height.
        if (binding.rootContainer.height == 0) return
        // Removing the listener makes the size capture and the one-time initialisation run only
        // once.
        viewTreeObserver.removeOnGlobalLayoutListener(this)

        viewHeight = height
        viewWidth = width
        layoutReady = true
        if (shouldInitOnLayout) {
            loadAdapterData()
            launchObservers()
        }
    }

    /**
     * Scrolls by the horizontal offset between target's rebuilt rect and the screen centre. For
     * example, with a screen width of 1080 the centre is 540; a rect whose left is 800 and width
     * is 120 has a centerX of 860, so the scroll is 320. Targets at or past the item count are
     * ignored.
     */
    fun scrollItemIntoView(view: RecyclerView, anchor: Int, target: Int) {
        val layoutManager = view.layoutManager as LinearLayoutManager

        val leftBound = layoutManager.Q0()
        val rightBound = layoutManager.U0()
        val width = resources.getDimension(R.dimen.beauty_view_item_width)
        val rect = Rect()
        view.layoutManager?.r(target)?.getGlobalVisibleRect(rect)
        val center = resources.displayMetrics.widthPixels / 2
        // Any adapter that is not a BeautyAdapter is cast to LightMakeupAdapter, so another
        // adapter type throws ClassCastException.
        val adapterItemCount = if (view.adapter is BeautyAdapter) (view.adapter as BeautyAdapter).itemCount else (view.adapter as LightMakeupAdapter).itemCount
        if (target < adapterItemCount) {
            var shouldScroll = true
            if (anchor < target) {
                //向左滑动
                rect.right = rect.left + width.toInt()
                // When leftBound is 0, it scrolls only if the target sits right of the centre;
                // otherwise it scrolls unless rightBound is the last index.
                shouldScroll = if (leftBound == 0) {
                    rect.centerX() > center
                } else {
                    rightBound != adapterItemCount - 1
                }
            } else {
                // Mirrors the forward case: the rect is rebuilt one item width back from its right
                // edge, and the bounds tests are swapped.
                rect.left = rect.right - width.toInt()

                shouldScroll = if (rightBound == adapterItemCount - 1) {
                    rect.centerX() < center
                } else {
                    leftBound != 0
                }
            }
            if (shouldScroll) {
                view.V0(rect.centerX() - center, 0, false)
            }
        }
    }

    /**
     * Both values are measured from 0 against maxValue. For example, with max 1.0, default 0.3 and
     * current 0.555, progress is 55 (toInt truncates) and the marker is 0.3. Progress is on a
     * 0–100 scale, while the marker is a 0–1 fraction.
     */
    fun updateSeekBar(buffSkinBeauty: Double, sliderValue: ValueRange) {
        val invalidDistance = sliderValue.maxValue - 0.0
        // 红线点的百分比
        val outPercent = (sliderValue.defaultValue - 0.0) / invalidDistance * 1
        // 当前进度的百分比
        val curPercent = (buffSkinBeauty - 0.0) / invalidDistance * 100

        binding.seekBar.progress = (curPercent).toInt()
        binding.seekBar.setOutstandingPointPosition(outPercent.toFloat())
    }

    /**
     * Seek bar activation depends only on activeFlag equalling FLAG_ACTIVE, and any other flag
     * deactivates it. For example, setState(3, 1) activates everything, and setState(0, 0)
     * deactivates everything.
     */
    fun setState(state: Int, activeFlag: Int) {
        panelState = state
        binding.seekBarContainer.isActivated = activeFlag == FLAG_ACTIVE
        binding.seekBar.isActivated = activeFlag == FLAG_ACTIVE
        val isShown = panelState == STATE_SHOWN
        // Only the known states 0..3 update the panel; other values leave it as it is
        if (panelState in 0..STATE_SHOWN) {
            binding.stateToggle.isActivated = isShown
            binding.tabIndicator.isActivated = isShown
            skinAdapter.setItemsActivated(isShown)
            shapeAdapter.setItemsActivated(isShown)
            lightMakeupAdapter.setItemsActivated(isShown)

            binding.stateIndicator.isActivated = isShown
        }
    }

    /**
     * STATE_SHOWN is the upper bound of the state range accepted in setState.
     */
    companion object {
        const val STATE_HIDDEN = 0
        private const val STATE_SHOWN = 3

        private const val FLAG_ACTIVE = 1
    }

}
