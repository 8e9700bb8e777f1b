package settings;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import beauty.camera.sticker.photoeditor.R;

/**
 * The settings list (res/xml/settings.xml).
 */
public class SettingsFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings, rootKey);
    }
}
