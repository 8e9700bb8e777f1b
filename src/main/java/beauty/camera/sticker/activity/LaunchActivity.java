/*
 * Runs the launch screen and, when asked which activity comes next, starts the background sync and
 * parsing work, records the device's language tag, and posts a task that marks cancelled effects
 * in the effect database before naming HomePageActivity. The launch and splash delays are set in
 * onPrepareLaunch, and the privacy policy opens in PrivacyActivity.
 */
package beauty.camera.sticker.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.faceunity.fu_ui.database.StickerConfig;

import beauty.camera.sticker.remote.EffectConfigureSyncLocalWorker;
import beauty.camera.sticker.remote.EffectConfigureSyncWorker;
import beauty.camera.sticker.remote.entity.EffectBean;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import net.fenvaro.android.xmlparser.PrivacyActivity;

import database.EffectDao;
import database.EffectDatabase;
import preference.AppPreferences;
import splash.BaseLaunchActivity;
import thread.WorkerThread;

public class LaunchActivity extends BaseLaunchActivity {
    @Override
    public void onClick(View view) {
        new WebView(this);
        super.onClick(view);
    }

    @Override
    protected int getSplashLayout() {
        return 2;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Log.e("LaunchTime","LaunchActivity  onCreate");
    }

    @Override
    protected Class getNextActivity() {
        // Both effect sync workers are enqueued with the application context, which outlives this
        // activity, each time the next activity is resolved.
        EffectConfigureSyncLocalWorker.enqueue(getApplicationContext());
        EffectConfigureSyncWorker.enqueue(getApplicationContext());
        // The sticker titles follow the device's language: its tag, and a flag when it changed since the last start.
        Locale locale = Locale.getDefault();
        // Only Chinese keeps the country: zh with CN gives "zh-CN", while en with US gives just
        // "en".
        String languageTag = "zh".equals(locale.getLanguage()) ? "zh-" + locale.getCountry() : locale.getLanguage();
        AppPreferences preferences = AppPreferences.getInstance(getApplicationContext());
        // The changed flag is only ever set to true here; clearing it is left to the code that
        // reads it.
        if (!languageTag.equals(preferences.getString("key_language_tag", ""))) {
            preferences.putString("key_language_tag", languageTag);
            preferences.putBoolean("key_is_language_changed", true);
        }
        WorkManager.getInstance(getApplicationContext()).enqueue(new OneTimeWorkRequest.Builder(StickerConfig.ConfigFileAnalysisWork.class).build());

        // A new WorkerThread runs the cancelled-effects task off the main thread; it is started
        // before the task is posted.
        WorkerThread effectCacheThread = new WorkerThread();
        effectCacheThread.startThread();
        effectCacheThread.post(cancelledEffectsTask);
        return HomePageActivity.class;
    }

    @Override
    protected void onPrepareLaunch() {
        super.onPrepareLaunch();
        // Set after the base class's own setup so these values, in milliseconds, replace its
        // defaults.
        launchDelayMillis = 1000;
        splashDelayMillis = 800;
    }

    /**
     * Marks effects listed under "MapCancel" as cancelled in the local database.
     */
    private Runnable cancelledEffectsTask = new Runnable() {
        @Override
        public void run() {
            // Each non-null entry is looked up in the effect DAO; a found effect gets version 4
            // and is written back, and the whole "MapCancel" list is removed from preferences at
            // the first match. A null list or no matching effect leaves preferences unchanged.
            List<String> cancelledEffects = AppPreferences.getInstance(getApplicationContext()).getStringList("MapCancel");
            if (cancelledEffects!=null) {
                Iterator<String> iterator = cancelledEffects.iterator();
                if (iterator != null) {
                    while (iterator.hasNext()) {
                        String cancelledEffect = iterator.next();
                        if (cancelledEffect != null) {
                            EffectDao effectDao = EffectDatabase.getInstance(getApplicationContext()).getEffectDao();
                            EffectBean effectBean = effectDao.getEffect(cancelledEffect);
                            if (effectBean != null) {
                                //给余下架元素数据版本号，
                                effectBean.setVersion(4);
                                effectDao.updateEffect(effectBean);
                                AppPreferences.getInstance(getApplicationContext()).remove("MapCancel");
                            }
                        }
                    }
                }
            }
        }
    };

    @Override
    protected void showPrivacyPolicy() {
        PrivacyActivity.start(this, "https://policy-host.example/docs/terms.txt");
    }
}
