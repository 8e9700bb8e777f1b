package com.faceunity.fu_ui.widget.camera

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import beauty.camera.sticker.photoeditor.R

/** Told of the record button's session: started, paused, ended. */
interface RecordListener {
    fun onStart()
    fun onPause()
    fun onEnd()
}

/**
 * The camera's round record button with the recording's progress drawn around it. state is 0
 * before the first start and 1 once a recording started; a tap starts it, a tap while recording
 * asks for a pause (paused).
 */
class RecordButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    var state = 0
    var paused = false
    val progressHandler = Handler(Looper.getMainLooper())
    var progressColor = resources.getColor(R.color.theme_pink_color, null)
    var listener: RecordListener? = null
    private var max = 1L
    private var progress = 0L
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        setOnClickListener {
            if (state == 0) {
                startRecording()
            } else {
                paused = true
                invalidate()
            }
        }
    }

    fun setOnRecordListener(listener: RecordListener) {
        this.listener = listener
    }

    fun startRecording() {
        state = 1
        paused = false
        progressColor = resources.getColor(R.color.record_btn_progress, null)
        listener?.onStart()
        invalidate()
    }

    fun setMax(value: Long) {
        max = value
    }

    fun setVideoProgress(value: Long) {
        progress = value
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val stroke = width / 12f
        paint.style = Paint.Style.FILL
        paint.color = resources.getColor(R.color.theme_pink_color, null)
        canvas.drawCircle(width / 2f, height / 2f, width / 2f - stroke * 2, paint)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = stroke
        paint.color = progressColor
        val bounds = RectF(stroke / 2, stroke / 2, width - stroke / 2, height - stroke / 2)
        canvas.drawArc(bounds, -90f, 360f * progress.coerceAtMost(max) / max, false, paint)
    }
}
