/*
 * Robolectric test of the photo review panel. The panel is given an activity and a 40 x 30 white
 * shot, added to the activity and waited on until its layout has been inflated. The test checks
 * that a separate bitmap of the same size is shown and that the watermark bar has finished
 * sliding. It then closes the panel through a host whose renderer counts close calls on a
 * main-looper handler.
 */
package com.faceunity.fu_ui.widget.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import beauty.camera.sticker.AppTestSupport;
import beauty.camera.sticker.photoeditor.R;

import com.faceunity.fu_ui.view.FuPreviewHost;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreViewTest {
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    @After
    public void tearDown() throws Exception {
        AppTestSupport.resetSingletons();
    }

    /** Review: the shot is shown stamped with the watermark while the watermark bar slides in; closing tells the renderer. */
    @Test
    public void shotIsShownWithWatermarkAndCloseTellsRenderer() throws Exception {
        // A plain white shot, so only the size and identity of the shown bitmap are checked.
        Bitmap shot = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.WHITE);
        PreView preView = new PreView(activity);
        preView.setActivity$photoeditor(activity);
        preView.setPreviewBitmap$photoeditor(shot);
        activity.setContentView(preView);
        // Up to 500 rounds of draining the looper with 10 ms real sleeps, until the panel has a
        // child view.
        for (int i = 0; i < 500 && preView.getChildCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more simulated second lets the watermark bar's slide-in finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        ImageView image = preView.findViewById(R.id.preview);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The shown bitmap must be a different object with the shot's 40 x 30 size, so the
        // watermark is not drawn into the caller's shot.
        assertNotSame(shot, shown);
        assertEquals(40, shown.getWidth());
        assertEquals(30, shown.getHeight());
        // A translation of 0 means the bar has reached its resting place.
        assertEquals(0f, preView.findViewById(R.id.watermark_container).getTranslationY(), 0.01f);

        AtomicInteger closed = new AtomicInteger();
        FuPreviewHost.PreviewRenderer renderer = new FuPreviewHost.PreviewRenderer() {
            // The renderer's handler runs on the main looper, so anything posted to it runs on the
            // idle() below.
            private final Handler handler = new Handler(Looper.getMainLooper());

            @Override
            public Handler getHandler() {
                return handler;
            }

            @Override
            public void onPreviewClosed() {
                closed.incrementAndGet();
            }
        };
        // The host is given as a lambda. It hands out a controller that returns a fresh session
        // object on every call, together with the counting renderer.
        preView.setOnPreViewListener((FuPreviewHost) () -> new FuPreviewHost.Controller() {
            @Override
            public Object getRenderSession() {
                return new Object();
            }

            @Override
            public FuPreviewHost.PreviewRenderer getPreviewRenderer() {
                return renderer;
            }
        });
        preView.clearPreview();
        // Drains what clearPreview posted, including any call posted to the renderer's handler.
        shadowOf(Looper.getMainLooper()).idle();

        // Closing must hide the panel, drop its bitmap and media path, and call onPreviewClosed
        // exactly once.
        assertEquals(View.GONE, preView.getVisibility());
        assertNull(preView.getPreviewBitmap$photoeditor());
        assertEquals(1, closed.get());
        assertTrue(preView.getMediaPath() == null);
    }
}
