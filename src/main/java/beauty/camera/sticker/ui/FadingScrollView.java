/*
 * A scroll view that forwards every scroll change to an optional listener and keeps references to
 * two other views for a fade effect. A caller sets the view whose alpha changes. It may also set a
 * view whose measured height replaces the default fade height on each measure pass. Alpha is
 * applied only when setActionBarAlpha is called with a value, since onScrollChanged computes none
 * itself.
 */
package beauty.camera.sticker.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class FadingScrollView extends ScrollView {
    /**
     * Default of 500 is used until a fading-height view is set; after that each measure pass
     * overwrites it.
     */
    private int fadingHeight = 500;// 渐变的高度
    private View fadingHeightView;// 滑动到透明的高度
    private View fadingView;// 实行渐变的控件（确切的说，是改变Alpha值）
    private ScrollViewListener scrollViewListener = null;

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 有效高度
        if (null != fadingHeightView) {
            fadingHeight = fadingHeightView.getMeasuredHeight();
        }
    }

    @Override
    protected void onScrollChanged(final int scrollX, final int scrollY, final int oldScrollX,
                                   final int oldScrollY) {
        super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
        // Forwarded after the superclass has handled the scroll, with the same four coordinates;
        // with no listener set, scrolls are not reported.
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged2(this, scrollX, scrollY, oldScrollX, oldScrollY);
        }
    }

    public FadingScrollView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public FadingScrollView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public FadingScrollView(Context context) {
        super(context);
    }

    /**
     * 设置控件渐变的Alpha
     *
     * @throws Exception
     */
    public void setActionBarAlpha(final float alpha) throws Exception {
        // Without a fading view this throws a checked Exception, so callers must set one first or
        // catch it.
        if (fadingView != null) {
            fadingView.setAlpha(alpha);
        } else {
            throw new Exception("fadingView is null...");
        }
    }

    /**
     * 设置决定渐变高度的View
     *
     * @param fadingHeightView
     */
    public void setFadingHeightView(final View fadingHeightView) {
        this.fadingHeightView = fadingHeightView;
    }

    /**
     * 设置需要透明控件
     *
     */
    public void setFadingView(final View fadingView) {
        this.fadingView = fadingView;
    }

    public void setScrollViewListener(final ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    /**
     * 滚动监听的接口
     */
    public interface ScrollViewListener {
        void onScrollChanged2(FadingScrollView scrollView, int x, int y, int oldx, int oldy);
    }
}
