/*
 * Tests ProcessingService, which takes tasks through dispatch and hands each result to the task's
 * callback once the main looper runs. The service is created through Robolectric's
 * ServiceController and taken from its binder, as a screen would take it. Every callback appends
 * to one list, and awaitResult idles the main looper until the n-th result has arrived. The tests
 * cover a photo decoded and edited by a filter chain, with the decoded source kept as buffer 0 in
 * resourceCache, the JSON round trip of an edit history, a sequence of adapter tasks, a file no
 * decoder reads, and destroying the service, which recycles its bitmaps.
 */
package com.fenvaro.photos.imageprocs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.bumptech.glide.Glide;
import com.fenvaro.photos.imagefilters.FilterRegistry;
import com.fenvaro.photos.imagefilters.params.FilterParams;
import com.fenvaro.photos.imagefilters.params.ValueParams;

import beauty.camera.sticker.AppTestSupport;

import buffer.Buffer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import processing.AdapterTask;
import processing.HistoryTask;
import processing.ImageTask;
import processing.ProcessingBinder;
import processing.ResultMode;
import processing.SequenceTask;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProcessingServiceTest {
    private ServiceController<ProcessingService> controller;
    private ProcessingService service;
    /**
     * Results from all callbacks of a test in arrival order; awaitResult counts them by position.
     */
    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() {
        // create() runs the service's onCreate before the test binds it.
        controller = Robolectric.buildService(ProcessingService.class).create();
        // A screen binds the service and takes it from its binder.
        service = ((ProcessingBinder) controller.get().onBind(new Intent())).getService();
    }

    @After
    public void tearDown() throws Exception {
        controller.destroy();
        // Glide's global instance is cleared between tests, as are the app's singletons below.
        Glide.tearDown();
        AppTestSupport.resetSingletons();
    }

    /** A 6 x 4 PNG: the left half dark blue-grey, the right half light orange. */
    static Uri writePhoto(String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 4; y++) {
            for (int x = 0; x < 6; x++) {
                // The same two colours as the filter tests: columns 0 to 2 dark, columns 3 to 5
                // light.
                bitmap.setPixel(x, y, x < 3 ? Color.rgb(60, 90, 140) : Color.rgb(220, 170, 120));
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the decoded source keeps exactly these pixels, which the
            // source-buffer checks rely on.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private Object awaitResult(int count) throws Exception {
        // Up to 500 rounds of idling plus 10 ms, about five seconds; idling delivers results
        // posted to the main looper, and the sleep gives the worker time to post them.
        for (int i = 0; i < 500 && results.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (results.size() < count) {
            fail("no result");
        }
        // The count is 1-based, so awaitResult(1) returns the first result.
        return results.get(count - 1);
    }

    private static FilterParams value(String key, int value) {
        ValueParams params = (ValueParams) FilterRegistry.createParams(key);
        params.setValue(value);
        return params;
    }

    @Test
    public void adjustsPhotoWithFiltersAndKeepsItsHistory() throws Exception {
        Uri uri = writePhoto("photo.png");
        // The edits are applied in list order: contrast first, then temperature.
        List<FilterParams> edits = Arrays.asList(value("CONTRAST", 50), value("TEMPERATURE", 40));

        service.dispatch(new ImageTask(uri, results::add, edits));
        Buffer result = (Buffer) awaitResult(1);

        assertEquals(6, result.bitmap.getWidth());
        assertEquals(4, result.bitmap.getHeight());
        // Contrast spreads the halves apart; warming adds red and takes blue.
        int dark = result.bitmap.getPixel(0, 0);
        int light = result.bitmap.getPixel(5, 3);
        // Contrast moves green apart: the dark half below its 90, the light half above its 170.
        assertTrue(Color.green(dark) < 90 && Color.green(light) > 170);
        // Warming lifts the light half's red above 230 and pushes its blue below its 120.
        assertTrue(Color.red(light) > 220 + 10 && Color.blue(light) < 120);
        // The decoded photo stays as the first buffer, untouched.
        Buffer source = service.resourceCache.obtain(uri).getBuffer(0);
        // Buffer 0 still holds the decoded photo, so the edits were made on a copy.
        assertEquals(Color.rgb(60, 90, 140), source.bitmap.getPixel(0, 0));

        // The history saves the edits as JSON and restores them from it.
        service.dispatch(new HistoryTask(edits, results::add));
        // A history task built from a list of edits delivers a JSON string, with each edit's
        // filter under KEY.
        String json = (String) awaitResult(2);
        assertTrue(json, json.contains("\"KEY\":\"CONTRAST\""));
        // A history task built from a string goes the other way and delivers the list of params.
        service.dispatch(new HistoryTask(json, results::add));
        List<?> restored = (List<?>) awaitResult(3);
        assertEquals(2, restored.size());
        // Order and values survive the round trip: the second edit is still TEMPERATURE at 40.
        assertEquals("TEMPERATURE", ((ValueParams) restored.get(1)).getKey());
        assertEquals(40, ((ValueParams) restored.get(1)).getValue());
    }

    @Test
    public void restoringHistoryLeavesOutEditsOfUnknownFilters() throws Exception {
        // Of the two entries only SHADOWS names a known filter; its PARAMETER object holds Value
        // 30.
        String json = "[{\"KEY\":\"NO_SUCH\",\"PARAMETER\":{}},{\"KEY\":\"SHADOWS\",\"PARAMETER\":{\"Value\":30}}]";
        service.dispatch(new HistoryTask(json, results::add));

        List<?> restored = (List<?>) awaitResult(1);
        // The NO_SUCH entry is dropped rather than failing the whole restore.
        assertEquals(1, restored.size());
        assertEquals(30, ((ValueParams) restored.get(0)).getValue());
    }

    @Test
    public void adapterRunsItsEditsInOrderAndSequenceDispatchesEach() throws Exception {
        Uri uri = writePhoto("adapter.png");
        AdapterTask adapter = new AdapterTask(uri);
        // An image task with no edits delivers the photo as decoded.
        adapter.results.add(new ImageTask(uri, results::add, null));
        adapter.results.add(new ImageTask(uri, results::add, Arrays.asList(value("SATURATED", -100))));
        // The sequence dispatches the plain adapter first and the extending one second.
        SequenceTask sequence = new SequenceTask();
        sequence.tasks.add(adapter);
        AdapterTask extended = new AdapterTask(uri);
        // This adapter runs in Extend mode and adds one more black-and-white result.
        extended.mode = ResultMode.Extend;
        extended.results.add(new ImageTask(uri, results::add, Arrays.asList(value("BWFILTER", 0))));
        sequence.tasks.add(extended);

        service.dispatch(sequence);
        // Waits until all three image tasks have delivered.
        awaitResult(3);

        // First the photo as decoded, then the grey copy, then the black-and-white one.
        assertEquals(Color.rgb(60, 90, 140), ((Buffer) results.get(0)).bitmap.getPixel(0, 0));
        int grey = ((Buffer) results.get(1)).bitmap.getPixel(0, 0);
        assertEquals(Color.red(grey), Color.blue(grey), 1);
        assertNotEquals(Color.rgb(60, 90, 140), ((Buffer) results.get(2)).bitmap.getPixel(0, 0));
        // The photo's cache entry ends up holding three buffers.
        assertEquals(3, service.resourceCache.obtain(uri).buffers.size());
    }

    @Test
    public void photoNoDecoderReadsGivesNoBuffer() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broken.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Three bytes that no image decoder accepts.
            out.write(new byte[]{1, 2, 3});
        }
        // The placeholder takes index 0, so awaitResult(2) waits for the task's own entry; a
        // delivered null still counts because it is added to the list.
        results.add("first");
        service.dispatch(new ImageTask(Uri.fromFile(file), results::add, null));

        assertNull(awaitResult(2));
    }

    @Test
    public void endingTheServiceRecyclesTheBuffers() throws Exception {
        Uri uri = writePhoto("end.png");
        service.dispatch(new ImageTask(uri, results::add, Arrays.asList(value("CONTRAST", 20))));
        Buffer result = (Buffer) awaitResult(1);
        Bitmap bitmap = result.bitmap;
        // Both bitmaps are taken before the service is destroyed, since the test then checks them
        // directly.
        Bitmap source = service.resourceCache.obtain(uri).getBuffer(0).bitmap;
        assertNotNull(bitmap);

        controller.destroy();

        // Destroying the service recycles the result it handed out and the decoded source alike.
        assertTrue(bitmap.isRecycled());
        assertTrue(source.isRecycled());
        // A new service replaces the destroyed one, so tearDown's destroy has a live service to
        // end.
        controller = Robolectric.buildService(ProcessingService.class).create();
    }
}
