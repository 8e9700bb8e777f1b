/*
 * A ScrollView whose touch scrolling and flinging can each be switched off, and which reports
 * scroll changes to the photo editor activity. Each scroll change records the offset and flags the
 * activity as scrolled. In splicing mode it may schedule a panel refresh, and it may also post a
 * delayed message to ScrollHandler. The handler is dropped when the view is detached.
 */
package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.lib.photos.editor.view.EditorPanel;

import callbacks.PhotoEditorScrollCallback;
import core.ScrollHandler;
import types.EditorType;

public class EditorScrollView extends ScrollView {
    public static final int DEFAULT_STATE = 0;

    public ScrollHandler scrollHandler;
    public boolean canScroll = true;
    public boolean stopFling = false;
    public OnScrollChangedListener scrollListener;
    public int scrollY = DEFAULT_STATE;
    public int pendingScroll = DEFAULT_STATE;
    public boolean canPostScroll = true;

    public EditorScrollView(Context context) {
        this(context, null);
    }

    public EditorScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditorScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scrollHandler = new ScrollHandler(this);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        // With canScroll false, touches are neither consumed nor intercepted, so they reach
        // children or fall through.
        return canScroll && super.onTouchEvent(ev);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        return canScroll && super.onInterceptTouchEvent(ev);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public void setStopFling(boolean stopFling) {
        this.stopFling = stopFling;
    }

    public void setOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
        this.scrollListener = onScrollChangedListener;
    }

    @Override
    public final void fling(int velocityY) {
        // With stopFling set, a fling is ignored and scrolling stops where the finger lifts.
        if (!stopFling) {
            super.fling(velocityY);
        }
    }

    @Override
    public final void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        scrollY = t;
        if (scrollListener != null) {
            // The listener is cast to PhotoEditorScrollCallback to reach the activity directly.
            PhotoEditorActivity activity = ((PhotoEditorScrollCallback) scrollListener).activity;
            activity.hasScrolled = true;
            EditorPanel editorPanel = activity.editorPanel;
            if (editorPanel != null) {
                if (activity.editorType == EditorType.Splicing) {
                    // skipScrollUpdate suppresses the 500 ms panel update for a single change,
                    // because it is cleared after every scroll change.
                    if (!activity.skipScrollUpdate) {
                        editorPanel.scheduleUpdate(500, false);
                    }
                }
            }
            activity.skipScrollUpdate = false;
        }
        // canPostScroll is cleared, so only the first change posts the message; later changes post
        // nothing until it is set true again.
        if (scrollHandler != null && canScroll && canPostScroll) {
            canPostScroll = false;
            scrollHandler.removeMessages(1);
            // The message is delivered one second after this scroll change.
            scrollHandler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (scrollHandler != null) {
            // Clearing queued messages stops any delivery after detach. Nulling the handler makes
            // later scroll changes skip posting.
            scrollHandler.removeCallbacksAndMessages(null);
            scrollHandler = null;
        }
    }
}
