/*
 * A slideshow option row pairs a label with a switch and applies rules between sibling options.
 * After inflation, onFinishInflate finds the label and switch, applies any stored text and check
 * state, then registers the row as the switch's listener. On each toggle, onCheckedChanged
 * branches on this row's own view id and reaches the sibling rows through the registered callback,
 * which it casts to SlideShowSettingsHolder. With no callback set, a toggle changes only this
 * switch.
 */
package com.fenvaro.photos.gallery.common.lib.widget.slider

import slideshow.SlideShowCheckCallback
import slideshow.SlideShowSettingsHolder
import android.content.Context
import android.util.AttributeSet
import android.widget.CompoundButton
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.SwitchCompat
import com.fenvaro.photos.gallery.common.lib.R

class SlideShowSettingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayoutCompat(context, attrs, defStyleAttr), CompoundButton.OnCheckedChangeListener {

    fun isChecked(): Boolean {
        return switchView.isChecked
    }

    private lateinit var txtView: AppCompatTextView
    @StringRes
    private var textResId = 0
    private lateinit var switchView: SwitchCompat
    /**
     * Check state applied to the switch in onFinishInflate; setCheck keeps it in step with the
     * switch.
     */
    private var pendingCheck = false
    private var checkCallback: SlideShowCheckCallback? = null

    /**
     * Changing a sibling with setCheck fires that sibling's own listener, so rules can cascade.
     * Turning random order on clears loop, and loop's handler then sees false and does nothing.
     * Example: turning images off while videos are off re-checks images and shows a tip, so at
     * least one media type stays on.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        val callback = checkCallback ?: return
        val holder = callback as SlideShowSettingsHolder
        when (id) {
            R.id.id_switch_image -> {
                if (!isChecked) {
                    if (!holder.mContainVideo.isChecked()) {
                        holder.mContainImage.setCheck(true)
                        Toast.makeText(context, R.string.fenvaro_tip_video_image, Toast.LENGTH_SHORT).show()
                    }
                }
            }
            R.id.id_switch_video -> {
                if (!isChecked) {
                    if (!holder.mContainImage.isChecked()) {
                        holder.mContainVideo.setCheck(true)
                        Toast.makeText(context, R.string.fenvaro_tip_video_image, Toast.LENGTH_SHORT).show()
                    }
                }
            }
            // Random order excludes both reverse playback and loop; the next two branches apply
            // the same rule from the other side.
            R.id.id_switch_random_order -> {
                if (isChecked) {
                    holder.mReversePlayback.setCheck(false)
                    holder.mLoop.setCheck(false)
                }
            }
            R.id.id_switch_reverse_playback -> {
                if (isChecked) {
                    holder.mRandomOrder.setCheck(false)
                }
            }
            R.id.id_switch_loop -> {
                if (isChecked) {
                    holder.mRandomOrder.setCheck(false)
                }
            }
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        txtView = findViewById(R.id.id_txt)
        if (textResId != 0) {
            txtView.setText(textResId)
        }
        switchView = findViewById(R.id.id_switch)
        // The initial state is set before the listener is attached, so setting it does not run the
        // rules.
        switchView.isChecked = pendingCheck
        switchView.setOnCheckedChangeListener(this)
    }

    fun setCheck(check: Boolean) {
        pendingCheck = check
        switchView.isChecked = check
    }

    fun setCheckChangeCallback(callback: SlideShowCheckCallback?) {
        checkCallback = callback
    }

    fun setTxtId(@StringRes id: Int) {
        textResId = id
        txtView.setText(id)
    }
}
