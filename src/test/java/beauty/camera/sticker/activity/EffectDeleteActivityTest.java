/*
 * Tests the screen that deletes downloaded effects. The test stores one effect set and two
 * selected effects, each with an empty file on disk, one downloaded and one local, and applies the
 * downloaded one. It then opens the screen, selects the only offered item and confirms the dialog.
 * It checks that the downloaded file is gone and the local file stays, that the downloaded row is
 * unselected, that the applied effect is cleared and that the grid empties to its placeholder.
 * Database work goes through AppTestSupport.query because Room refuses queries on the main thread.
 */
package beauty.camera.sticker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import beauty.camera.sticker.AppTestSupport;
import beauty.camera.sticker.BeautyStateManager;
import beauty.camera.sticker.photoeditor.R;
import beauty.camera.sticker.remote.entity.EffectBean;

import database.EffectDao;
import database.EffectDatabase;
import database.EffectSet;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Deleting downloaded effects. */
@RunWith(RobolectricTestRunner.class)
public class EffectDeleteActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        // Clears the applied effect, so the state manager does not carry this test's effect into
        // the next one.
        BeautyStateManager.getInstance().setPrimaryEffect(null);
        AppTestSupport.resetSingletons();
    }

    /**
     * Creates an effect of type 3 with an empty file at its effect path and saves its row; local
     * marks an effect shipped with the app, which the screen must not offer for deletion.
     */
    private EffectBean effect(EffectDao dao, String name, boolean local) throws Exception {
        EffectBean effect = new EffectBean(3, "Hat", name, name + ".png", app.getFilesDir().getPath(), 1);
        effect.setSelected(true);
        effect.setLocal(local);
        File file = new File(effect.getEffectFilePath());
        file.getParentFile().mkdirs();
        // createNewFile returns false when the file already exists, so this also catches a file
        // left over in the data folder.
        assertTrue(file.createNewFile());
        AppTestSupport.query(() -> {
            dao.saveEffect(effect);
            return null;
        });
        return effect;
    }

    private void idleUntil(java.util.function.BooleanSupplier done) throws Exception {
        // Waits up to 500 rounds of 10 ms and idles the main looper after each sleep; on timeout
        // it returns, and the next assertion reports the failure.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void chosenDownloadedEffectIsDeletedAndReset() throws Exception {
        EffectDao dao = EffectDatabase.getInstance(app).getEffectDao();
        AppTestSupport.query(() -> {
            // The effects created below use type 3, the same as this set.
            dao.saveEffectSet(new EffectSet(3, "Hat", 0, 1));
            return null;
        });
        EffectBean downloaded = effect(dao, "cat", false);
        EffectBean bundled = effect(dao, "dog", true);
        BeautyStateManager.getInstance().setPrimaryEffect(downloaded);

        EffectDeleteActivity activity = Robolectric.buildActivity(EffectDeleteActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.effectDeleteRecycler);
        // The list fills from the database asynchronously, so the count is checked only after
        // something arrives.
        idleUntil(() -> list.getAdapter().getItemCount() > 0);
        // Only the downloaded effect is offered; the one shipped with the app is not.
        assertEquals(1, list.getAdapter().getItemCount());
        // Measuring and laying out the list by hand makes RecyclerView create its child views,
        // which no real frame does here, so getChildAt(0) has a view to click.
        list.measure(0, 0);
        list.layout(0, 0, 400, 400);

        list.getChildAt(0).performClick();
        TextView delete = activity.findViewById(R.id.effectDeleteBtn);
        // One selected item turns the button's text into the count format with 1, and enables it.
        assertEquals(app.getString(R.string.deleteCount, 1), delete.getText().toString());
        assertTrue(delete.isEnabled());

        delete.performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming starts the deletion; the button turning disabled marks that the selection was
        // cleared afterwards.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> !delete.isEnabled());

        assertEquals(app.getString(R.string.deleteCount, 0), delete.getText().toString());
        assertFalse(new File(downloaded.getEffectFilePath()).exists());
        assertTrue(new File(bundled.getEffectFilePath()).exists());
        EffectBean row = AppTestSupport.query(() -> dao.getEffect("cat"));
        assertFalse(row.isSelected());
        // The row keeps version 1, the value the effect was created with, and is only unselected.
        assertEquals(1, row.getVersion());
        // The applied effect was among those deleted, so it is no longer applied.
        assertNull(BeautyStateManager.getInstance().getPrimaryEffect());
        // The grid follows the database: the deleted effect is gone, and the empty list shows its placeholder.
        idleUntil(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_sticker_layout).getVisibility());
    }
}
