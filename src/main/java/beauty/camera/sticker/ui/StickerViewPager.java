/*
 * A ViewPager that, when the target page is more than one page away, first moves to the neighbour
 * of the target and then to the target itself.
 */
package beauty.camera.sticker.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class StickerViewPager extends ViewPager {
    public StickerViewPager(Context context) {
        super(context);
    }
    /**
     * 跨多页跳转时，先无动画跳到目标页的相邻页，再切换到目标页
     * @param item 分页标识
     * @param smoothScroll 是否平滑滚动
     */
    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        int currentItem = getCurrentItem();
        // A positive offset means the target lies before the current page: current 5 and item 2
        // give 3, so the pager goes to 3 and then to 2.
        int currentOffset = currentItem - item;
        int pageOffset = Math.abs(currentOffset);
        if (pageOffset > 1) {
            if (currentOffset > 0) {
               // The neighbour move uses the opposite animation flag, so with smoothScroll true
               // only the final one-page step animates.
               super.setCurrentItem(item + 1, !smoothScroll);
               super.setCurrentItem(item, smoothScroll);
            } else {
               super.setCurrentItem(item - 1, !smoothScroll);
               super.setCurrentItem(item, smoothScroll);
            }
        } else {
            super.setCurrentItem(item, smoothScroll);
        }
    }

    public StickerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
