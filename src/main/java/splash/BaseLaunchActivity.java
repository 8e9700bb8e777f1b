package splash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import beauty.camera.sticker.photoeditor.R;

/**
 * The splash screen: shows the splash for splashDelayMillis, then asks the subclass for the next
 * activity (where it starts its launch work) and opens it launchDelayMillis later. The privacy notice
 * opens the privacy policy.
 */
public abstract class BaseLaunchActivity extends AppCompatActivity implements View.OnClickListener {
    /** Splash style 2 shows the privacy notice under the logo; other styles show the logo alone. */
    protected static final int SPLASH_WITH_PRIVACY = 2;

    protected long launchDelayMillis = 1500;
    protected long splashDelayMillis = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable finishSplash = new Runnable() {
        @Override
        public void run() {
            final Class<?> next = getNextActivity();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(BaseLaunchActivity.this, next));
                    finish();
                }
            }, launchDelayMillis);
        }
    };

    protected abstract int getSplashLayout();

    protected abstract Class getNextActivity();

    protected abstract void showPrivacyPolicy();

    /** Called before the splash is shown; subclasses set the delays here. */
    protected void onPrepareLaunch() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onPrepareLaunch();
        setContentView(R.layout.activity_launch);
        View privacy = findViewById(R.id.launch_privacy);
        privacy.setVisibility(getSplashLayout() == SPLASH_WITH_PRIVACY ? View.VISIBLE : View.GONE);
        privacy.setOnClickListener(this);
        handler.postDelayed(finishSplash, splashDelayMillis);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.launch_privacy) {
            showPrivacyPolicy();
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
