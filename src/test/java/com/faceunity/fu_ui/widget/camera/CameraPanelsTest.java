/*
 * Robolectric tests for two camera panels. Each panel is built in code, given a shared
 * CameraViewMode (the record panel through setViewMode, the focus panel through its field), marked
 * with setPendingInit(true) and set as the content of a fresh AppCompatActivity. Each test first
 * waits until the panel reports that it is laid out. It then writes values into the view mode with
 * setValue and advances the main looper so the panel reacts. The record test checks button state,
 * panel visibility, timer text and listener events; the focus test checks where the marker goes
 * and that it hides after a delay.
 */
package com.faceunity.fu_ui.widget.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import beauty.camera.sticker.AppTestSupport;
import beauty.camera.sticker.photoeditor.R;

import com.faceunity.fu_ui.view.CameraViewMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraPanelsTest {
    /**
     * JUnit creates a new test instance for each test, so every test gets its own activity and
     * view mode.
     */
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    private final CameraViewMode viewMode = new CameraViewMode();

    @After
    public void tearDown() throws Exception {
        AppTestSupport.resetSingletons();
    }

    /** Runs the main looper until the panel's layout arrived from the background inflater and was laid out. */
    private static void awaitLayout(BooleanSupplier laidOut) throws Exception {
        // Up to 500 rounds of draining the main looper with a 10 ms real sleep between them, about
        // 5 s in all, because the layout arrives from another thread. The assert after the loop
        // fails the test if the layout never arrived.
        for (int i = 0; i < 500 && !laidOut.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(laidOut.getAsBoolean());
    }

    private static void idle() {
        // Moves the paused main looper's clock 100 ms forward and runs whatever falls due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Record: the record state drives the button and its listener, the progress the timer; a second start while recording is ignored. */
    @Test
    public void recordButtonFollowsRecordingState() throws Exception {
        List<String> events = new ArrayList<>();
        CameraCenterView center = new CameraCenterView(activity);
        center.setViewMode(viewMode);
        center.onRecordListener = new RecordListener() {
            @Override
            public void onStart() {
                events.add("start");
            }

            @Override
            public void onPause() {
                events.add("pause");
            }

            @Override
            public void onEnd() {
                events.add("end");
            }
        };
        center.setPendingInit(true);
        activity.setContentView(center);
        awaitLayout(center::getLaidOut);

        viewMode.getRecordState().setValue(CameraViewMode.RECORD_STATE_START);
        idle();
        RecordButton button = center.findViewById(R.id.record_button);
        // After START the button must report state 1.
        assertEquals(1, button.getState());
        center.showRecordLayout();
        assertEquals(View.VISIBLE, center.findViewById(R.id.record_panel).getVisibility());
        assertEquals(View.GONE, center.findViewById(R.id.normal_panel_a).getVisibility());

        // Read as milliseconds, 3,725,000 is 3,725 s, which is 1 h 2 min 5 s, hence "01:02:05".
        viewMode.getRecordProgress().setValue(3_725_000L);
        idle();
        assertEquals("01:02:05", ((TextView) center.findViewById(R.id.tv_timer)).getText().toString());

        // Click while the state is START, then send PAUSE, START again and RESET. The expected
        // list holds a single "start", so the first START, the click and the second START together
        // may report only one start.
        button.performClick();
        viewMode.getRecordState().setValue(CameraViewMode.RECORD_STATE_PAUSE);
        idle();
        viewMode.getRecordState().setValue(CameraViewMode.RECORD_STATE_START);
        idle();
        viewMode.getRecordState().setValue(CameraViewMode.RECORD_STATE_RESET);
        idle();

        assertEquals(List.of("start", "pause", "end"), events);
        // After RESET the progress colour must be back to the theme pink.
        assertEquals(activity.getColor(R.color.theme_pink_color), button.getProgressColor());
    }

    /** Focus: a tap sets the focus point, which moves the marker there and shows it; it hides again by itself. */
    @Test
    public void focusTapShowsMarkerThenHidesIt() throws Exception {
        CameraFocusView focus = new CameraFocusView(activity);
        focus.viewMode = viewMode;
        focus.setPendingInit(true);
        activity.setContentView(focus);
        awaitLayout(focus::getLaidOut);
        // Moving the clock 3 s before the tap means the 3 s advance after the tap measures the
        // hide from the tap alone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // A single ACTION_DOWN at (100, 200) is enough here; no UP is sent.
        focus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));

        View marker = focus.findViewById(R.id.focus_marker);
        // The marker's translation must equal the tap point within 0.01.
        assertEquals(100f, marker.getTranslationX(), 0.01f);
        assertEquals(200f, marker.getTranslationY(), 0.01f);
        assertEquals(View.VISIBLE, focus.getBinding().getRoot().getVisibility());
        // The focus value written into the view mode must carry the camera_focus_height dimension
        // as its size.
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.camera_focus_height),
                viewMode.getFocus().getValue().getSize());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Three more simulated seconds must leave the whole panel root GONE.
        assertEquals(View.GONE, focus.getBinding().getRoot().getVisibility());
    }
}
