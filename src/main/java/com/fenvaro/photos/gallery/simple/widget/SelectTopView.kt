/*
 * Header bar for selection mode that shows the selected count in its title and forwards cancel and
 * select-all taps to a SelectCallback. The child views are looked up in onFinishInflate, so
 * setSelectCount, setSelectAllChecked and refreshIcons may only be called after inflation.
 */
package com.fenvaro.photos.gallery.simple.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.fenvaro.photos.gallery.simple.R
import select.SelectCallback

class SelectTopView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    RelativeLayout(context, attr, defStyleAttr), View.OnClickListener {
    private lateinit var title: AppCompatTextView
    private lateinit var btnSelectAll: AppCompatImageView
    private lateinit var btnCancel: AppCompatImageView

    var selectCallback: SelectCallback? = null

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_cancel -> {
                selectCallback?.onCancelSelect()
            }
            R.id.btn_select_all -> {
                // A tap while selected clears the icon state at once and asks for unselect-all. A
                // tap while unselected only calls onSelectAll, and the selected state is then set
                // through setSelectAllChecked.
                if (btnSelectAll.isSelected) {
                    btnSelectAll.isSelected = false
                    selectCallback?.onUnselectAll()
                } else {
                    selectCallback?.onSelectAll()
                }
            }
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        title = findViewById(R.id.title)!!
        btnSelectAll = findViewById(R.id.btn_select_all)!!
        btnCancel = findViewById(R.id.btn_cancel)!!
        btnCancel.setOnClickListener(this)
        btnSelectAll.setOnClickListener(this)
    }

    /**
     * Formats the count into the selected-items string resource; for example, 3 is passed as the
     * string argument "3".
     */
    fun setSelectCount(count: Int) {
        title.text = context.getString(
            R.string.cool_photos_gallery_selected_simple,
            count.toString()
        )
    }

    fun setSelectAllChecked(checked: Boolean) {
        btnSelectAll.isSelected = checked
    }

    fun refreshIcons() {
        btnCancel.setImageResource(R.drawable.cool_photos_gallery_cancel_simple)
        btnSelectAll.setImageResource(R.drawable.cool_photos_gallery_select_all_simple)
    }
}
