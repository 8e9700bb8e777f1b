/*
 * Checks the JPEG quality list preference built from R.xml.camera_preferences against the app's
 * default SharedPreferences. Its default is "85". A chosen value is written there and read back.
 * The value "42" reads as the default.
 */
package com.fenvaro.lib.cameracompat.preferences;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import androidx.preference.PreferenceManager;

import beauty.camera.sticker.AppTestSupport;
import beauty.camera.sticker.photoeditor.R;

import com.fenvaro.lib.cameracompat.KeyUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The camera's settings group, kept in the app's default SharedPreferences. */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        AppTestSupport.resetSingletons();
    }

    private ListPreference jpegQuality() {
        // An empty initPreference builds the group with no extra setup. Each jpegQuality() call
        // builds a fresh group, so a value read back comes from storage, not from an earlier
        // object.
        CameraSettings settings = new CameraSettings(PreferenceStores.getDataStore(app), app) {
            @Override
            public void initPreference(PreferenceGroup group, int scopeType, KeyUtil keyUtil) {
            }
        };
        return (ListPreference) settings.getPreferenceGroup(R.xml.camera_preferences, 0, null)
                .findPreference(CameraSettings.KEY_JPEG_QUALITY);
    }

    @Test
    public void aChosenValueIsStoredAndReadBackAndAnUnknownOneFallsBackToTheDefault() {
        // Nothing is stored yet, so the default "85" is read.
        assertEquals("85", jpegQuality().getValue());

        jpegQuality().setValue("100");
        // setValue writes through the data store into the default SharedPreferences under
        // KEY_JPEG_QUALITY.
        assertEquals("100", PreferenceManager.getDefaultSharedPreferences(app).getString(CameraSettings.KEY_JPEG_QUALITY, null));
        assertEquals("100", jpegQuality().getValue());

        jpegQuality().setValue("42");
        // A fresh preference reads "85" after "42" was set, so that value is not kept as the
        // choice.
        assertEquals("85", jpegQuality().getValue());
    }
}
