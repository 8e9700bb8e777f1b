/*
 * Hosts the crop screen: it takes the image Uri from the launching intent, binds to
 * ProcessingService, and once the binding arrives posts a message through a main-looper handler
 * that asks the service to render a preview into the CropView. The buttons cancel, show or hide
 * the angle picker, add or remove a side panel fragment, reset the crop, or confirm. Confirm
 * writes the CropView state as JSON and returns it as the "CropPreset" extra with RESULT_OK. The
 * binding is made in onCreate and released in onDestroy, and processingService stays null until
 * onServiceConnected runs.
 */
package com.fenvaro.photos.imageprocs.crop;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.JsonWriter;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenvaro.photos.imageprocs.ProcessingService;
import com.fenvaro.photos.imageprocs.ProcessingType;

import lib.photo.editor.res.R;

import processing.ProcessingBinder;
import processing.ProcessingRequest;

import java.io.IOException;
import java.io.StringWriter;
import java.lang.ref.WeakReference;

public class CropActivity extends AppCompatActivity
implements View.OnClickListener {

    private Uri imageUri;

    private Handler handler;

    private ProcessingService processingService;

    private CropView cropView;

    private CropAnglePicker anglePicker;

    private ImageButton cancelButton;
    private ImageButton confirmButton;
    private ImageButton angleToggleButton;
    private ImageButton resetButton;
    private ImageButton panelToggleButton;

    private FragmentManager fragmentManager;
    private Fragment panelFragment;

    /**
     * The cast assumes ProcessingService returns a ProcessingBinder from its bind call. The
     * preview request goes through the handler instead of being made here, so it runs on a later
     * pass of the main loop.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            ProcessingBinder binder = (ProcessingBinder) iBinder;
            processingService = binder.getService();

            // handler is created in onCreate before bindService is called, so it is already set
            // when this callback runs.
            handler.obtainMessage(MSG_REQ_PREVIEW).sendToTarget();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            processingService = null;
        }

    };

    /**
     * Each flag is gated by the API level that introduced it. On API 26, for example, sysUiVis
     * gains the light status bar, light navigation bar and layout stable flags, and both bar
     * colors are set.
     */
    private void setupWindowFlags() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        View decorView = getWindow().getDecorView();
        int sysUiVis = decorView.getSystemUiVisibility();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                sysUiVis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    sysUiVis |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                }
            }
            sysUiVis |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }
        decorView.setSystemUiVisibility(sysUiVis);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(ContextCompat.getColor(this, android.R.color.white));
            window.setStatusBarColor(ContextCompat.getColor(this, android.R.color.darker_gray));
        }
    }

    /**
     * Without a Uri nothing is submitted. This is reached only from the handler after
     * onServiceConnected, which is what makes processingService non-null here. The rendered result
     * goes to cropView as the request target.
     */
    private void requestPreview() {
        if (imageUri != null) {
            ProcessingRequest req = new ProcessingRequest(ProcessingType.Preview, 1);
            req.setUri(imageUri);
            req.setTarget(cropView);
            processingService.submit(req);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.crop_cancel) {
            finish();
        } else if (id == R.id.crop_confirm) {
            // If cropView is null, nothing is written and cropData is an empty string. On either
            // exception no result is set and the activity stays open.
            StringWriter strWriter = new StringWriter();
            try {
                JsonWriter writer = new JsonWriter(strWriter);
                if (cropView != null) {
                    cropView.serialize(writer);
                }
                String cropData = strWriter.toString();
                strWriter.close();

                Intent data = new Intent();
                data.putExtra("CropPreset", cropData);
                setResult(RESULT_OK, data);
                finish();
            } catch (IllegalStateException ex) {
                Log.e("CropActivity", "Crop state serialization failed", ex);
            } catch (IOException ex) {
                Log.e("CropActivity", ex.getMessage());
            }
        } else if (id == R.id.crop_angle_toggle) {
            // The button's selected state mirrors the picker's visibility. It starts selected in
            // onCreate, so the first click hides the picker.
            if (angleToggleButton.isSelected()) {
                angleToggleButton.setSelected(false);
                anglePicker.setVisibility(View.GONE);
            } else {
                angleToggleButton.setSelected(true);
                anglePicker.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.crop_panel_toggle) {
            // Selected means panelFragment is currently added to the container. The same instance
            // is removed and later added again.
            if (panelToggleButton.isSelected()) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(panelFragment);
                transaction.commit();
                panelToggleButton.setSelected(false);
            } else {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                transaction.add(R.id.crop_panel_container, panelFragment);
                transaction.commit();
                panelToggleButton.setSelected(true);
            }
        } else if (id == R.id.crop_reset) {
            cropView.reset();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindowFlags();

        setContentView(R.layout.activity_crop);

        // When the intent carries no data, imageUri stays null and requestPreview submits nothing.
        Intent intent = getIntent();
        if (intent != null) {
            imageUri = intent.getData();
        }

        handler = new ActivityMessageHandler(this);

        Intent bindIntent = new Intent(this, ProcessingService.class);
        // The connection arrives asynchronously, after onCreate returns. BIND_AUTO_CREATE starts
        // the service if it is not already running.
        bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        cropView = (CropView) findViewById(R.id.crop_view);
        anglePicker = (CropAnglePicker) findViewById(R.id.crop_angle_picker);
        cancelButton = (ImageButton) findViewById(R.id.crop_cancel);
        confirmButton = (ImageButton) findViewById(R.id.crop_confirm);
        angleToggleButton = (ImageButton) findViewById(R.id.crop_angle_toggle);
        resetButton = (ImageButton) findViewById(R.id.crop_reset);
        panelToggleButton = (ImageButton) findViewById(R.id.crop_panel_toggle);
        // cropView receives every angle change from the picker.
        anglePicker.setOnAngleChangedListener(cropView);
        angleToggleButton.setSelected(true);

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        angleToggleButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        panelToggleButton.setOnClickListener(this);

        fragmentManager = getSupportFragmentManager();
        // After the activity is recreated, the fragment manager has already put the previous panel
        // back into the container. Reusing that fragment and marking the toggle selected means the
        // next click removes it instead of adding a second copy.
        Fragment restoredPanel = fragmentManager.findFragmentById(R.id.crop_panel_container);
        if (restoredPanel instanceof CropPanelFragment) {
            panelFragment = restoredPanel;
            panelToggleButton.setSelected(true);
        } else {
            panelFragment = new CropPanelFragment();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This is paired with the bindService call in onCreate.
        unbindService(serviceConnection);
    }

    private final static int MSG_REQ_PREVIEW = 1;

    /**
     * The handler holds the activity only weakly, so pending messages do not keep a destroyed
     * activity alive. Because it uses the main looper, requestPreview runs on the UI thread.
     */
    private static class ActivityMessageHandler extends Handler {

        private final WeakReference<CropActivity> activityRef;

        public ActivityMessageHandler(CropActivity activity) {
            super(Looper.getMainLooper());
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CropActivity activity = activityRef.get();
            // If the activity has already been collected, the message is dropped.
            if (activity == null)
                return;

            switch (msg.what) {
            case MSG_REQ_PREVIEW:
                activity.requestPreview();
                break;

            // Any unknown message code is ignored.
            default:
                break;
            }
        }

    }

}
