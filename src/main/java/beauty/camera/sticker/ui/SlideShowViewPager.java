/*
 * ViewPager that advances one page at a time on a repeating timer while it is attached to a
 * window. The timer is a self-reposting Runnable on a Handler created in the constructor.
 * onAttachedToWindow starts it, and onDetachedFromWindow cancels it.
 */
package beauty.camera.sticker.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class SlideShowViewPager extends ViewPager {

    private int initialPage = 0;
    /**
     * The delay in milliseconds before the first advance and between every later advance.
     */
    private long intervalMillis = 3000;

    private Handler handler;
    private Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            // 获取当前Item并滚动到下一页
            int nextItem = getCurrentItem() + 1;

            // 检查是否需要环回到第一页
            final PagerAdapter adapter = getAdapter();
            // Example: with 4 pages and page 3 showing, nextItem is 4, which is not below 4, so
            // the pager goes back to page 0. With no adapter there is no wrap, and current + 1 is
            // passed on as it is.
            if (adapter != null && nextItem >= adapter.getCount()) {
                nextItem = 0;
            }
            setCurrentItem(nextItem, true); // 带动画滚动到 nextItem

            // 然后再次调用该任务
            handler.postDelayed(this, intervalMillis);
        }
    };

    public SlideShowViewPager(@NonNull Context context) {
        super(context);
        initHandler();
    }

    public SlideShowViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initHandler();
    }


    private void initHandler() {
        // The no-argument Handler is bound to the looper of the thread that builds the view, so
        // the task runs on that thread.
        handler = new Handler();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing any pending task first keeps one chain of reposts running when the view is
        // attached again. Otherwise each attach would add another chain and speed up the paging.
        handler.removeCallbacks(autoScrollTask);
        handler.postDelayed(autoScrollTask, intervalMillis);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling before detach stops the task from reposting itself after the view has left
        // the window.
        handler.removeCallbacks(autoScrollTask);
        super.onDetachedFromWindow();
    }

}
