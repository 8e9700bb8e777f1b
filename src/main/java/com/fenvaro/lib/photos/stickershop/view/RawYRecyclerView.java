/*
 * RecyclerView that can optionally receive touch events in screen coordinates instead of its own
 * local ones. When locationEnabled is set, each event is copied, its position replaced with the
 * raw screen position, and the copy passed to the normal handling and then recycled.
 */
package com.fenvaro.lib.photos.stickershop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class RawYRecyclerView extends RecyclerView {
    public boolean locationEnabled = false;

    public RawYRecyclerView(@NonNull Context context) {
        super(context);
    }

    public RawYRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        // A pooled copy is changed so the caller's event keeps its original coordinates for any
        // other handler.
        MotionEvent eventCopy = MotionEvent.obtain(event);
        // Only move events are relocated during dispatch; down and up events keep local
        // coordinates here.
        if (eventCopy.getAction() == MotionEvent.ACTION_MOVE) {
            // 将x方向与 手指的触碰点的x方向一致，不在下处理移动滑动
            if (locationEnabled) {
                eventCopy.setLocation(event.getRawX(), eventCopy.getRawY());
            }
        }
        boolean handled = super.dispatchTouchEvent(eventCopy);
        // The copy came from the MotionEvent pool, so it must be recycled once the superclass has
        // finished with it.
        eventCopy.recycle();
        return handled;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        MotionEvent eventCopy = MotionEvent.obtain(event);
        // 将x方向与 手指的触碰点的x方向一致，不在下处理移动滑动
        if (locationEnabled) {
            // Unlike dispatch, this path relocates every action, not just moves.
            eventCopy.setLocation(event.getRawX(), eventCopy.getRawY());
        }
        boolean handled = super.onTouchEvent(eventCopy);
        eventCopy.recycle();
        return handled;
    }

    /**
     * 限制RecyclerView子控件，在x方向不能滑动
     *
     * @param locationEnabled 是否对X方向作限制
     */
    public void setSetLocation(boolean locationEnabled) {
        this.locationEnabled = locationEnabled;
    }
}
