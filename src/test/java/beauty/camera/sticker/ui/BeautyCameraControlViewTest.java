/*
 * Robolectric tests of BeautyCameraControlView, placed as the content of a bare AppCompatActivity.
 * A dynamic proxy stands in for its FaceUnityControlListener and records, in order, the name and
 * first argument of each call the panel makes, so last() can report the most recent value sent to
 * the renderer. Each test opens the panel in a mode, clicks boxes or list items, or steps a seek
 * bar with the keyboard. It then checks the bar's progress, the recorded values, the reset
 * control's enabled state and the confirm dialog. The main looper is idled after each step so that
 * posted UI work has run before anything is checked.
 */
package beauty.camera.sticker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import beauty.camera.sticker.AppTestSupport;
import beauty.camera.sticker.BeautyStateManager;
import beauty.camera.sticker.photoeditor.R;

import com.faceunity.entity.MakeupItem;

import face.control.FaceUnityControlListener;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BeautyCameraControlViewTest {
    /** Each call the panel makes to the renderer: method name and first argument. */
    private final List<Object[]> calls = new ArrayList<>();
    /**
     * Kept as a field so a test can recreate the activity, not just read it.
     */
    private ActivityController<AppCompatActivity> controller;
    private AppCompatActivity activity;
    private BeautyCameraControlView panel;

    @Before
    public void setUp() {
        // BeautyStateManager is a shared instance, so its checked id is set before the panel is
        // built and every test starts the panel from the same value.
        BeautyStateManager.getInstance().setCheckedBeautyId(-1);
        // setup() takes the activity through create, start and resume, so the panel is attached to
        // a live window.
        controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        activity = controller.get();
        panel = new BeautyCameraControlView(activity);
        // Every listener method returns null from the proxy. For calls with no arguments, args is
        // null and the recorded value is null.
        panel.setOnFUControlListener((FaceUnityControlListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{FaceUnityControlListener.class}, (proxy, method, args) -> {
                    calls.add(new Object[]{method.getName(), args == null ? null : args[0]});
                    return null;
                }));
        // The panel must be the content view so that findViewById, clicks and touch dispatch reach
        // an attached, laid-out view.
        activity.setContentView(panel);
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.resetSingletons();
    }

    /** The panel as the camera opens it: showType 2 opens beauty, 3 the filters. */
    private void open(int showType) {
        panel.initWithMode(showType, 0);
        idle();
    }

    private void idle() {
        // Runs the queued main-looper tasks and advances the clock by one second, so posts delayed
        // by up to a second also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Scans from the end so the newest call wins. It returns null both when the method was never
     * called and when its recorded argument was null.
     */
    private Object last(String method) {
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i)[0].equals(method)) {
                return calls.get(i)[1];
            }
        }
        return null;
    }

    /** A user's step to the right on the slider, as the keyboard makes it. */
    private static void slideRight(SeekBar bar) {
        // One key step moves a SeekBar by its key increment; in these tests that is 5, for example
        // 70 to 75.
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
    }

    private SeekBar bar(int id) {
        return panel.findViewById(id);
    }

    private void clickItem(int listId, int position) {
        RecyclerView list = panel.findViewById(listId);
        // findViewHolderForAdapterPosition only finds items that are laid out, so this relies on
        // open() having already idled the looper.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** Skin: the stored levels reach the renderer at start; a slider move sends the level it set and enables reset. */
    @Test
    public void skinSliderSendsItsLevel() {
        open(2);
        // 0.7 is the stored blur level, sent once the panel opens.
        assertEquals(0.7F, (Float) last("setBlurLevel"), 0.001F);
        View recover = panel.findViewById(R.id.skin_recover_layout);
        assertFalse(recover.isEnabled());

        panel.findViewById(R.id.beauty_box_blur_level).performClick();
        SeekBar bar = bar(R.id.beauty_seek_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The bar shows the level times 100, so 0.7 appears as 70.
        assertEquals(70, bar.getProgress());

        slideRight(bar);

        assertEquals(75, bar.getProgress());
        // Progress 75 is divided by 100 and sent as 0.75.
        assertEquals(0.75F, (Float) last("setBlurLevel"), 0.001F);
        assertTrue(recover.isEnabled());
    }

    /** Face shape: a two-way item's bar runs -50..50 around its resting 0.5; compare shows neutral values while held. */
    @Test
    public void twoWayShapeSliderAndCompare() {
        open(2);
        panel.findViewById(R.id.beauty_face_shape_box).performClick();
        panel.findViewById(R.id.beauty_box_intensity_chin).performClick();
        SeekBar bar = bar(R.id.beauty_seek_bar);
        // A two-way bar has min -50, and progress 0 stands for the resting level 0.5.
        assertEquals(-50, bar.getMin());
        assertEquals(0, bar.getProgress());

        slideRight(bar);
        assertTrue(bar.getProgress() > 0);
        // The level is (progress + 50) / 100; for example, progress 5 gives 0.55.
        float level = (bar.getProgress() + 50) / 100F;
        assertEquals(level, (Float) last("setChinIntensity"), 0.001F);

        View compare = panel.findViewById(R.id.camera_compare_btn);
        assertEquals(View.VISIBLE, compare.getVisibility());
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // While the compare button is held, the chin value sent is -0.5. Releasing it sends the
        // user's level again.
        assertEquals(-0.5F, (Float) last("setChinIntensity"), 0.001F);
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(level, (Float) last("setChinIntensity"), 0.001F);
    }

    /** Reset asks first: cancel keeps the user's level, confirm restores the defaults and disables reset. */
    @Test
    public void resetAsksThenRestoresDefaults() {
        open(2);
        panel.findViewById(R.id.beauty_box_blur_level).performClick();
        slideRight(bar(R.id.beauty_seek_bar));
        View recover = panel.findViewById(R.id.skin_recover_layout);

        recover.performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(recover.isEnabled());
        assertEquals(0.75F, (Float) last("setBlurLevel"), 0.001F);

        // The clock moves on another second before reset is clicked a second time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        recover.performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(0.7F, (Float) last("setBlurLevel"), 0.001F);
        assertEquals(70, bar(R.id.beauty_seek_bar).getProgress());
        assertFalse(recover.isEnabled());
    }

    /** The reset question, recreated by the system without the panel that asked it, closes instead of showing empty. */
    @Test
    public void resetQuestionClosesWhenARecreationLostItsCaller() {
        open(2);
        panel.findViewById(R.id.beauty_box_blur_level).performClick();
        slideRight(bar(R.id.beauty_seek_bar));
        panel.findViewById(R.id.skin_recover_layout).performClick();
        idle();

        // The recreated activity gets no panel, since only the first activity had setContentView
        // called. A dialog fragment restored under this tag would therefore have no caller.
        controller.recreate();
        idle();
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("ConfirmDialogFragmentReset"));
    }

    /** Filters: a pick selects it with its level on the bar, a slide sets its level, a second tap turns it off. */
    @Test
    public void filterPickAndIntensity() {
        open(3);
        // Position 1 in the filter list is the ziran1 filter.
        clickItem(R.id.filter_recycle_view, 1);
        assertEquals("ziran1", last("selectFilter"));
        SeekBar bar = bar(R.id.filter_seek_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // That filter's level, 0.4, shows on the bar as 40.
        assertEquals(40, bar.getProgress());

        slideRight(bar);
        // One step right takes 40 to 45, which is sent as 0.45.
        assertEquals(0.45F, (Float) last("setFilterLevel"), 0.001F);

        clickItem(R.id.filter_recycle_view, 1);
        assertEquals("origin", last("selectFilter"));
        // Turning the filter off hides the bar with INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, bar.getVisibility());
    }

    /** Makeup: a look is sent with its level and its paired filter; the bar then scales the look's parts. */
    @Test
    @SuppressWarnings("unchecked")
    public void makeupPickAndIntensity() {
        open(3);
        // This box switches the panel to the makeup list.
        panel.findViewById(R.id.texture_beauty_box).performClick();
        idle();
        clickItem(R.id.rv_face_makeup, 1);

        // The look at position 1 is sent as a list of two MakeupItem parts.
        List<MakeupItem> parts = (List<MakeupItem>) last("selectMakeup");
        assertEquals(2, parts.size());
        assertEquals(0.7F, (Float) last("setMakeupIntensity"), 0.001F);
        assertEquals("fennen1", last("selectFilter"));
        assertEquals(0.7F, (Float) last("setFilterLevel"), 0.001F);

        SeekBar bar = bar(R.id.filter_seek_bar);
        assertEquals(70, bar.getProgress());
        slideRight(bar);
        assertEquals(0.75F, (Float) last("setMakeupIntensity"), 0.001F);
        // The part's own intensity follows the slider, so the list the panel sent is the one it
        // changes in place.
        assertEquals(0.75F, parts.get(0).getIntensity(), 0.001F);

        // The same look again, or "none", takes the look off the preview.
        clickItem(R.id.rv_face_makeup, 1);
        assertTrue(((List<MakeupItem>) last("selectMakeup")).isEmpty());
        // The look is picked again first, so that tapping position 0 has a look to take off.
        clickItem(R.id.rv_face_makeup, 1);
        clickItem(R.id.rv_face_makeup, 0);
        assertTrue(((List<MakeupItem>) last("selectMakeup")).isEmpty());
    }
}
