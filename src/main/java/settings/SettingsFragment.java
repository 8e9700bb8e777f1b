package settings;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import beauty.camera.sticker.photoeditor.R;
import promotion.RecommendState;

/**
 * The settings list (res/xml/settings.xml); "More apps" shows the promoted apps.
 */
public class SettingsFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings, rootKey);
        findPreference("pref_recommend").setOnPreferenceClickListener(preference -> {
            RecommendState.showAppList(requireActivity());
            return true;
        });
    }
}
