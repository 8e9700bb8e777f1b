/*
 * Implements a sticker panel that pairs a TabLayout with a ViewPager2, with pages supplied by a
 * StickerPageAdapter built on the caller's FragmentManager. setup stores the dependencies and sets
 * pendingSetup. The pager build and flow collection run right away in setup if layout has already
 * happened, or otherwise in the first onGlobalLayout with a nonzero root height. moveUp and
 * moveDown slide the panel by panelHeight, which is captured at that moment.
 */
package com.faceunity.fu_ui.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import beauty.camera.sticker.photoeditor.R
import com.faceunity.fu_ui.view.ViewMode
import com.google.android.material.tabs.TabLayout
import a7.StickerPageAdapter
import eg.TabMediator
import hb.PanelBinding
import k2.LayoutInflaterHelper
import kotlinx.coroutines.launch
import nj.AnimationCallback
import java.util.concurrent.ConcurrentLinkedQueue

class StickerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs), ViewTreeObserver.OnGlobalLayoutListener {

    lateinit var viewMode: ViewMode
    var panelHeight = 0
    lateinit var binding: PanelBinding
    /**
     * Must be assigned, through setup, before initPager, because the page adapter is built on it.
     */
    lateinit var fragmentManager: FragmentManager
    lateinit var stickerPageAdapter: StickerPageAdapter
    lateinit var tabMediator: TabMediator

    var layoutReady = false
    var pendingSetup = false
    var initialized = false

    /**
     * Starts as an empty queue; setup replaces it with the caller's queue, so the caller and this
     * view then hold the same queue.
     */
    var stickerViewPool = ConcurrentLinkedQueue<StickerView>()

    init {
        LayoutInflaterHelper(context).inflate(R.layout.layout_sticker, this) {
            binding = PanelBinding(it)

            // Registered after binding is assigned, because onGlobalLayout reads binding.root.
            viewTreeObserver.addOnGlobalLayoutListener(this)
        }
    }

    /**
     * Calling this before layout only records the dependencies; calling it after layout builds the
     * pager and starts collection immediately, and it does so again on every later call.
     */
    fun setup(viewModel: ViewMode, fragmentManager: FragmentManager, stickerViewPool: ConcurrentLinkedQueue<StickerView>) {
        viewMode = viewModel
        this.pendingSetup = true
        this.fragmentManager = fragmentManager
        this.stickerViewPool = stickerViewPool
        if (layoutReady) {
            panelHeight = this.height
            initPager()
            collectFlows()
        }
    }

    fun initPager() {
        // If the view has no lifecycle owner, the !! throws a NullPointerException, so this needs
        // an attached view tree. The adapter is tied to that owner's lifecycle.
        stickerPageAdapter = findViewTreeLifecycleOwner()?.let {
            StickerPageAdapter(fragmentManager, it.lifecycle)
        }!!
        (binding.thirdView as ViewPager2).adapter = stickerPageAdapter

        (binding.secondView as TabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override
            fun onTabSelected(tab: TabLayout.Tab?) {
            }

            override
            fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override
            fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })

        // The adapter's pages are replaced from pages, and the mediator labels each tab from
        // tabNames by position. Any page added here needs a name at the same index, or the lookup
        // throws IndexOutOfBoundsException.
        val tabNames = mutableListOf<String>()
        val pages = mutableListOf<StickerPageAdapter.Page>()
        stickerPageAdapter.pages.clear()
        stickerPageAdapter.pages.addAll(pages)
        stickerPageAdapter.notifyDataSetChanged()
        tabMediator = TabMediator(binding.secondView as TabLayout, binding.thirdView as ViewPager2, true) { tab, position ->
            tab.text = tabNames[position]
            tab.id = position
        }
        // Attached only after the pager has its adapter and page list.
        tabMediator.attach()
    }

    /**
     * With a zero duration the panel jumps down at once. startCallback runs when the animation
     * starts, while the panel is still visible, and the panel becomes GONE at the end.
     */
    fun moveDown(startCallback: AnimationCallback) {
        clearAnimation()
        translationY = 0f
        val animator = animate().translationY(panelHeight.toFloat()).setDuration(0L)
        animator.setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                startCallback.invoke()
            }

            override fun onAnimationEnd(animation: Animator) {
                visibility = GONE
            }
        })
        animator.start()
    }

    /**
     * Makes the panel visible one panelHeight below its resting place, then animates it up to 0
     * over duration.
     */
    fun moveUp(duration: Long) {
        Log.e("StickerView", "moveUpAnimator")
        clearAnimation()
        visibility = VISIBLE
        translationY = panelHeight.toFloat()
        animate().translationY(0f).setDuration(duration).setListener(
            object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    Log.e("StickerView", "moveUpAnimator")

                }
            }
        ).start()
    }

    fun collectFlows() {
        // 收集 ViewModel 状态流
        findViewTreeLifecycleOwner()?.let { lifecycleOwner ->
            lifecycleOwner.lifecycleScope.launch { collectStickerPages(lifecycleOwner, this@StickerView) }
            lifecycleOwner.lifecycleScope.launch { collectStickerSelection(lifecycleOwner, this@StickerView) }
        }
    }


    override fun onGlobalLayout() {
        if (binding.root.height != 0) {
            // Removing the listener at the first sized layout keeps this branch from running on
            // later layout passes.
            viewTreeObserver.removeOnGlobalLayoutListener(this)
            layoutReady = true

            if (pendingSetup) {
                panelHeight = this.height
                initPager()
                collectFlows()
            }

        }
    }
}
