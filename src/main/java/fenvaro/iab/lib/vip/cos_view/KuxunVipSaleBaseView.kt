/*
 * Gives the sale views their data path: while attached, the view collects SaleStateSource.state in
 * its view tree's lifecycle scope and passes every value to render. Subclasses override render,
 * which does nothing by default.
 */
package fenvaro.iab.lib.vip.cos_view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import salestate.SaleStateSource
import salestate.UiState

abstract class KuxunVipSaleBaseView : FrameLayout {
    private var collectJob: Job? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    // 挂载到窗口时重新启动协程，从窗口移除时取消
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Drop any earlier collector, so a repeat attach never leaves two coroutines rendering.
        collectJob?.cancel(null)
        // With no lifecycle owner, collectJob stays null and render is never called from here.
        collectJob = findViewTreeLifecycleOwner()?.lifecycleScope?.launch {
            SaleStateSource.state.collect { render(it) }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Only this base job is cancelled here; subclass jobs are cancelled in their own render() and
        // onDetachedFromWindow().
        collectJob?.cancel(null)
    }

    open fun render(state: UiState?) = Unit

    companion object {
        const val DEFAULT_STATE = 0
    }

}
