/*
 * Shows camera modes as a horizontally scrolling strip of text tabs and keeps the selected tab
 * centered. setAdapter reuses pooled tab holders or inflates them asynchronously, and
 * onInflateFinished adds each inflated tab to the container and pads it so the edge tabs can reach
 * the middle. Each scroll change wakes a waiter on a background HandlerThread. After scrolling has
 * stayed quiet, that waiter posts updateTabsRunnable to the UI thread, which snaps the nearest tab
 * to center, notifies the listener and restyles the labels. A click stores the new index and
 * clears isDueToScroll, so the next settle uses the clicked tab instead of the centered one.
 */
package beauty.camera.sticker.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.util.Pools;
import androidx.core.view.ViewCompat;

import beauty.camera.sticker.photoeditor.R;

import java.util.ArrayList;
import java.util.List;

import androidx.asynclayoutinflater.view.AsyncLayoutInflater;

import mode.CameraMode;

/**
 * Acts as its own inflation callback and as a global layout listener that runs until the first
 * complete layout.
 */
public class BottomModeTabLayout extends HorizontalScrollView implements AsyncLayoutInflater.OnInflateFinishedListener, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * This is the scroll view's only child, so getCenteredTabIndex reaches the tabs through
     * getChildAt(0).
     */
    final TabContainer tabContainer;
    private final AsyncLayoutInflater inflater;
    /**
     * Both fields are created in onAttachedToWindow and set to null on detach; onScrollChanged
     * skips scheduling while handler is null.
     */
    private HandlerThread handlerThread;
    private Handler handler;
    /**
     * Both offsets come from the width of the most recently inflated tab, and the overridden
     * scroll offset and range add them.
     */
    private int scrollOffsetEnd;
    private int scrollOffsetStart;
    /**
     * These rects are reused by scrollToCenter so each centering pass does not allocate.
     */
    private final Rect childRect = new Rect();
    private final Rect parentRect = new Rect();
    /**
     * Starts at -1, but the constructor's setAdapter call sets it to 1 before any tab exists.
     */
    private int selectedIndex = -1;
    private OnTabSelectedListener tabSelectedListener;
    /**
     * Runs on the UI thread once scrolling settles. If scrollToCenter still has to move, it starts
     * a smooth scroll, and that scroll triggers another idle cycle, so the listener and styling
     * run only once the offset is zero. For example, a tab center at 600 against a parent center
     * at 540 scrolls by 60 and returns; the next pass finds offset 0 and falls through.
     */
    private final Runnable updateTabsRunnable = new Runnable() {
        @Override
        public void run() {

            int newSelectedIndex;
            if (isDueToScroll) {
                newSelectedIndex = getCenteredTabIndex();
            } else {
                newSelectedIndex = selectedIndex;
            }
            TabHolder mode = tabs.get(newSelectedIndex);
            Log.e("CenteredTabLayout", "mIsDueToScroll=" + isDueToScroll + "  index=" + newSelectedIndex + "  mSelectedIndex=" + selectedIndex);

            if (!scrollToCenter(mode.view, true)) {
                if (isDueToScroll) {
                    scrollPending = true;
                    if (newSelectedIndex != selectedIndex) {
                        selectedIndex = newSelectedIndex;
                        if (tabSelectedListener != null) {
                            tabSelectedListener.onTabSelected(selectedIndex, mode.mode);
                        }
                    }
                } else {
                    // On the click or initial-layout path, the listener is called with
                    // selectedIndex even if it matches the previous value.
                    if (tabSelectedListener != null) {
                        tabSelectedListener.onTabSelected(selectedIndex, mode.mode);
                    }
                }
                // Resetting the flag makes later user drags select whichever tab ends up centered.
                isDueToScroll = true;

                for (int i = 0; i < tabs.size(); i++) {
                    TabHolder tab = tabs.get(i);
                    if (selectedIndex == i) {
                        // When the selected tab's mode is EDITOR, fixed colors replace the
                        // configured selected and unselected colors for every tab.
                        tab.textView.setTextColor(tab.mode == CameraMode.EDITOR ? Color.parseColor("#FFFF4D82") : selectedColor);
                    } else {
                        tab.textView.setTextColor(tabs.get(selectedIndex).mode == CameraMode.EDITOR ? Color.parseColor("#000000") : unselectedColor);
                    }
                    tab.textView.setTypeface(Typeface.defaultFromStyle(selectedIndex == i ? Typeface.BOLD : Typeface.NORMAL));
                }
                invalidate();
            }
        }
    };
    private final Paint paint;
    private final RectF indicatorRect = new RectF();
    private final float strokeWidth;
    private boolean scrollPending;
    private boolean isDueToScroll = true;
    /**
     * The monitor is shared by the UI thread, which calls notifyAll on each scroll, and the
     * background waiter.
     */
    private final Object scrollLock = new Object();
    /**
     * Keeps to one idle waiter per burst of scrolling; it is set on the UI thread and cleared by
     * the waiter.
     */
    private boolean scrollScheduled;
    private final Runnable noopRunnable = new Runnable() {
        @Override
        public void run() {
        }
    };
    /**
     * Posted to the background handler, so its blocking wait does not stall the UI thread.
     */
    private final Runnable scrollIdleRunnable = new Runnable() {
        @Override
        public void run() {
            post(noopRunnable);

            // Wait until no scroll change has arrived for 50 ms, then update the selected tab.
            synchronized (scrollLock) {
                for (; ; ) {
                    long expectedFinishTime = SystemClock.uptimeMillis() + 50;
                    try {
                        scrollLock.wait(50);
                    } catch (InterruptedException e) {
                        // An interrupt is handled the same as a quiet period: the flag is cleared
                        // and the update is posted.
                        scrollScheduled = false;
                        post(updateTabsRunnable);
                        break;
                    }
                    // A notifyAll from onScrollChanged wakes the wait early, so the time has not
                    // passed expectedFinishTime and the loop waits again. With scroll events every
                    // 16 ms it keeps looping until 50 ms pass with no event.
                    if (SystemClock.uptimeMillis() > expectedFinishTime) {
                        scrollScheduled = false;
                        post(updateTabsRunnable);
                        break;
                    }
                }
            }
        }
    };
    private int selectedColor = Color.WHITE;
    private int unselectedColor = Color.parseColor("#88FFFFFF");
    private final int screenWidth;
    /**
     * Holds up to 12 holders released by setAdapter, so a later adapter can bind them without
     * inflating.
     */
    private final Pools.Pool<TabHolder> viewPool = new Pools.SimplePool<>(12);
    private TabAdapter adapter;
    private final List<TabHolder> tabs = new ArrayList<>();

    public BottomModeTabLayout(Context context) {
        this(context, null);
    }

    public BottomModeTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The container is added before setAdapter runs, and the global layout listener is registered
     * first so it can catch the layout that follows the asynchronous inflations. The pool is empty
     * here, so each tab of the initial mode list is inflated asynchronously.
     */
    public BottomModeTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BottomModeTabLayout, defStyleAttr, 0);
        typedArray.recycle();
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokeWidth = context.getResources().getDimension(R.dimen.bottom_tab_stroke_width);
        tabContainer = new TabContainer(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        super.addView(tabContainer, 0, layoutParams);

        inflater = new AsyncLayoutInflater(context);
        setOverScrollMode(OVER_SCROLL_ALWAYS);
        getViewTreeObserver().addOnGlobalLayoutListener(this);
        setAdapter(new BottomModeAdapter(CameraMode.getBottomModesList()), 1);

    }

    /**
     * Margins are raw pixels, 8 on each side, and are not scaled by density.
     */
    private LinearLayout.LayoutParams createTabParams() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.leftMargin = 8;
        layoutParams.setMarginStart(8);
        layoutParams.rightMargin = 8;
        layoutParams.setMarginEnd(8);
        return layoutParams;
    }

    /**
     * onInflateFinished uses this for the tab at the last adapter index.
     */
    private LinearLayout.LayoutParams createFirstTabParams() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.leftMargin = 5;
        layoutParams.setMarginStart(5);
        return layoutParams;
    }

    /**
     * onInflateFinished uses this for the tab at index 0.
     */
    private LinearLayout.LayoutParams createLastTabParams() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.rightMargin = 5;
        layoutParams.setMarginEnd(5);
        return layoutParams;
    }

    private boolean isRtl(Context context) {
        if (context.getResources() != null) {
            return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        }
        return false;
    }

    /**
     * Compares the centers of the global visible rects, so a partly clipped tab is measured by its
     * visible part. Returns true when a scroll was started and false only when the centers already
     * match to the pixel.
     */
    private boolean scrollToCenter(View view, boolean smooth) {
        view.getGlobalVisibleRect(childRect);
        getGlobalVisibleRect(parentRect);
        int offset = childRect.centerX() - parentRect.centerX();
        if (Math.abs(offset) > 0) {
            if (smooth) {
                smoothScrollBy(offset, 0);
            } else {
                scrollBy(offset, 0);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onInflateFinished(View view, int layoutResId, ViewGroup viewGroup) {
        // Other layouts are ignored, and a holder that arrives after the tab list is already full
        // is dropped without being added.
        if (layoutResId == R.layout.layout_centered_tab_view) {
            TabHolder holder = new TabHolder(view);
            if (adapter == null || tabs.size() >= adapter.getCount()) {
                return;
            }
            tabs.add(holder);
            // The tab's index is its arrival position in tabs, and it is bound and inserted at
            // that same position.
            int index = tabs.size() - 1;
            if (adapter != null && index < adapter.getCount()) {
                adapter.bindTab(holder, index);
            }
            if (viewGroup != null && index <= adapter.getCount() - 1) {
                if (index == 0) {
                    viewGroup.addView(view, index, createLastTabParams());
                } else if (index == adapter.getCount() - 1) {
                    viewGroup.addView(view, index, createFirstTabParams());
                } else {
                    viewGroup.addView(view, index, createTabParams());
                }
                // Measuring with UNSPECIFIED specs gives the tab's natural width before any layout
                // pass, which the padding needs.
                int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                view.measure(widthSpec, heightSpec);
                final int width = view.getMeasuredWidth();

                // The large side padding lets the first and last tabs scroll to the center. For
                // example, with screenWidth 1080 and a 200 px tab, the start offset is 1280 and
                // the end offset is 740; on the >720 branch the start padding is 1480. This is
                // recomputed for each inflated tab, so the last measured width wins.
                scrollOffsetStart = screenWidth + width;
                scrollOffsetEnd = screenWidth / 2 + width;
                final boolean rtl = isRtl(getContext());
                if (rtl) {
                    // The RTL case sets absolute left and right padding with the start offset
                    // doubled. With the sample numbers above, that is 2560 on the left and 740 on
                    // the right.
                    viewGroup.setPadding(scrollOffsetStart * 2, 0, scrollOffsetEnd, 0);
                } else if (screenWidth > 720) {
                    ViewCompat.setPaddingRelative(viewGroup, scrollOffsetStart + width, 0, scrollOffsetEnd, 0);
                } else if (screenWidth > 480) {
                    ViewCompat.setPaddingRelative(viewGroup, scrollOffsetStart + width * 2, 0, scrollOffsetEnd, 0);
                } else {
                    ViewCompat.setPaddingRelative(viewGroup, scrollOffsetStart + width, 0, scrollOffsetEnd, 0);
                }

            }

        }
    }

    @Override
    protected int computeHorizontalScrollOffset() {
        // Offset and range are both enlarged by the same sum of the two offsets, and View's scroll
        // indicators use both values.
        return super.computeHorizontalScrollOffset() + scrollOffsetStart + scrollOffsetEnd;
    }

    @Override
    protected int computeHorizontalScrollRange() {
        return super.computeHorizontalScrollRange() + scrollOffsetStart + scrollOffsetEnd;
    }

    @Override
    public void fling(int velocityX) {
        // Damps fling speed to one twentieth, so 4000 px/s flings at 200 px/s.
        super.fling(velocityX / 20);
    }

    @Override
    public int getMaxScrollAmount() {
        // HorizontalScrollView's arrow-key scrolling uses this value, so each step can move twice
        // as far.
        return super.getMaxScrollAmount() * 2;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach gets a fresh thread, so the scroll waiter can only run between attach and
        // detach.
        handlerThread = new HandlerThread("CenteredTab");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handlerThread.quitSafely();
        handlerThread = null;
        handler = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int index = getCenteredTabIndex();
        if (index >= 0 && index < tabs.size()) {
        }
    }

    @Override
    public void onGlobalLayout() {
        Log.e("CenteredTabLayout", "onGlobalLayout" + "  mSelectedIndex=" + selectedIndex );
        if (adapter!=null && tabs.size() == adapter.getCount()) {
            scrollToCenter(tabs.get(selectedIndex).view, false);
            isDueToScroll = false;
            getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        Log.e("CenteredTabLayout", "onScrollChanged");
        if (!scrollScheduled && handler != null) {
            scrollScheduled = true;
            handler.post(scrollIdleRunnable);
        }
        synchronized (scrollLock) {
            scrollLock.notifyAll();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Picks the child whose visible center is nearest the screen's horizontal middle, not this
     * view's middle, and returns 0 when there are no tabs. For example, with screenWidth 1080 and
     * centers 300, 560 and 820, the distances are 240, 20 and 280, so index 1 wins. On a tie the
     * earlier tab keeps the win.
     */
    public int getCenteredTabIndex() {
        if (getChildCount() <= 0) {
            return 0;
        }
        final ViewGroup tabs = (ViewGroup) getChildAt(0);
        if (tabs != null && tabs.getChildCount() > 0) {
            int index = 0;
            int minDistance = Integer.MAX_VALUE;
            Rect rect = new Rect();
            for (int i = 0; i < tabs.getChildCount(); i++) {
                View v = tabs.getChildAt(i);
                v.getGlobalVisibleRect(rect);
                int distance = Math.abs(rect.centerX() - screenWidth / 2);
                if (distance < minDistance) {
                    minDistance = distance;
                    index = i;
                }
            }
            return index;
        }
        return 0;
    }

    public void setOnCenteredTabSelectedListener(OnTabSelectedListener listener) {
        this.tabSelectedListener = listener;
    }

    /**
     * Without needAnimation the new colors are only stored, and the next updateTabsRunnable
     * applies them. This path does not apply the EDITOR color override.
     */
    public void setTabColors(int selectedColor, int unselectedColor, boolean needAnimation) {
        this.selectedColor = selectedColor;
        this.unselectedColor = unselectedColor;
        if (needAnimation) {
            for (int i = 0; i < tabs.size(); i++) {
                TabHolder holder = tabs.get(i);
                if (selectedIndex == i) {
                    holder.textView.setTextColor(this.selectedColor);
                } else {
                    holder.textView.setTextColor(this.unselectedColor);
                }
                holder.textView.setTypeface(Typeface.defaultFromStyle(selectedIndex == i ? Typeface.BOLD : Typeface.NORMAL));
            }
        }
    }

    /**
     * The index is set before tabs are rebuilt so onGlobalLayout and the click check see it.
     * Pooled holders are bound and added synchronously, and any shortfall is requested from the
     * async inflater, whose results are appended after the pooled ones.
     */
    public void setAdapter(TabAdapter adapter, int newSelectedIndex) {
        this.selectedIndex = newSelectedIndex;
        this.adapter = adapter;
        if (tabs.size() > 0) {
            for (TabHolder holder : tabs) {
                viewPool.release(holder);
            }
            tabs.clear();
            tabContainer.removeAllViews();
        }
        if (this.adapter != null) {
            for (int i = 0; i < this.adapter.getCount(); i++) {
                TabHolder tabHolder = viewPool.acquire();
                if (tabHolder != null) {
                    tabs.add(tabHolder);
                    this.adapter.bindTab(tabHolder, i);
                    tabContainer.addView(tabHolder.view);
                } else {
                    inflater.inflate(R.layout.layout_centered_tab_view, tabContainer, this);
                }
            }
        }
    }

    /**
     * Called on the UI thread from updateTabsRunnable with the settled index and that tab's mode.
     */
    public interface OnTabSelectedListener {

        void onTabSelected(int index, CameraMode mode);
    }

    /**
     * Binds tabs from a list of camera modes by position; a null list gives a count of 0.
     */
    public static final class BottomModeAdapter extends TabAdapter {

        private final List<CameraMode> modes;

        public BottomModeAdapter(List<CameraMode> modes) {
            this.modes = modes;
        }

        @Override
        public void bindTab(TabHolder holder, int index) {
            holder.bind(modes.get(index));
        }

        @Override
        public int getCount() {
            return modes != null ? modes.size() : 0;
        }
    }

    public abstract static class TabAdapter {

        public abstract int getCount();

        public abstract void bindTab(TabHolder holder, int index);
    }

    /**
     * Declared as an inner class so a click can change the layout's selectedIndex and
     * isDueToScroll.
     */
    public class TabHolder implements View.OnClickListener {

        private final TextView textView;
        private final View view;
        private CameraMode mode;

        public TabHolder(View view) {
            this.view = view;
            this.textView = view.findViewById(R.id.tab_text_view);
            view.setOnClickListener(this);
        }

        public void bind(CameraMode mode) {
            this.mode = mode;
            textView.setText(mode.getTitleResId());
            textView.setTextDirection(TEXT_DIRECTION_LOCALE);
        }

        @Override
        public void onClick(View v) {
            // The mode's own position is used as the tab index for both the comparison and the new
            // selection.
            if (mode.getPosition() != selectedIndex) {
                selectedIndex = mode.getPosition();
                isDueToScroll = false;
                // The smooth scroll fires onScrollChanged, and because isDueToScroll is now false,
                // the settle pass commits the clicked index.
                scrollToCenter(view, true);
            }
        }
    }

    /**
     * A horizontal LinearLayout that centers its children; it holds all tab views.
     */
    class TabContainer extends LinearLayout {

        public TabContainer(Context context) {
            super(context);
            setOrientation(LinearLayout.HORIZONTAL);
            setGravity(Gravity.CENTER);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
        }
    }
}
