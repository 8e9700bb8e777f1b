/*
 * Checks two rules of the slideshow settings screen: turning random order on switches reverse
 * playback and loop off, turning loop back on switches random order off, and images and videos
 * cannot both be off. Each test inflates the settings layout under the light theme, wraps it in a
 * SlideShowSettingsHolder and flips its rows as a user would.
 */
package com.fenvaro.photos.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;

import com.fenvaro.photos.gallery.common.lib.R;
import com.fenvaro.photos.gallery.common.lib.widget.slider.SlideShowSettingView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import slideshow.SlideShowSettingsHolder;

/** Part 2, job 4: the slideshow settings' rules. */
@RunWith(RobolectricTestRunner.class)
public class GallerySlideShowTest {
    /**
     * Robolectric's application, used to set the theme, inflate the layout and look up the
     * expected toast text.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * CompoundButton.toggle goes through setChecked, so the row's checked-change listeners run as
     * on a tap.
     */
    private static void toggle(SlideShowSettingView row) {
        ((CompoundButton) row.findViewById(R.id.id_switch)).toggle();
    }

    @Test
    public void randomOrderExcludesReverseAndLoop() {
        // The theme is set before inflating so the layout's themed attributes can resolve.
        app.setTheme(R.style.AppLightTheme);
        View root = LayoutInflater.from(app).inflate(R.layout.gallery_slideshow_settings, null);
        SlideShowSettingsHolder holder = new SlideShowSettingsHolder(root);
        // Reverse and loop are both switched on first, so that random order has something to
        // switch off.
        toggle(holder.getMReversePlayback());
        toggle(holder.getMLoop());
        assertTrue(holder.getMReversePlayback().isChecked());

        toggle(holder.getMRandomOrder());
        assertTrue(holder.getMRandomOrder().isChecked());
        assertFalse(holder.getMReversePlayback().isChecked());
        assertFalse(holder.getMLoop().isChecked());

        // The exclusion works both ways: loop coming back on clears random order.
        toggle(holder.getMLoop());
        assertFalse(holder.getMRandomOrder().isChecked());
    }

    @Test
    public void imagesOrVideosStayOn() {
        app.setTheme(R.style.AppLightTheme);
        View root = LayoutInflater.from(app).inflate(R.layout.gallery_slideshow_settings, null);
        SlideShowSettingsHolder holder = new SlideShowSettingsHolder(root);
        // Video starts checked, so one toggle turns it off and leaves images as the only source.
        toggle(holder.getMContainVideo());
        assertFalse(holder.getMContainVideo().isChecked());
        // Turning images off as well would leave nothing to show, so the switch stays on and a
        // toast with the tip string appears.
        toggle(holder.getMContainImage());
        assertTrue(holder.getMContainImage().isChecked());
        assertEquals(app.getString(R.string.fenvaro_tip_video_image), ShadowToast.getTextOfLatestToast());
    }
}
