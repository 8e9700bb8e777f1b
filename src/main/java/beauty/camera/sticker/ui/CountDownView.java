/*
 * Shows a numeric countdown that steps down once per second, animating each number out and playing
 * a sound on the last three steps. startCountDown makes the view visible and calls updateCount,
 * which shows the value and posts a delayed message. CountDownHandler answers each message by
 * calling updateCount with one less, so the chain runs until the count reaches zero; then the view
 * hides and the finished listener is called. cancel breaks the chain by removing the pending
 * message. The text view is looked up in onFinishInflate, so counting and setOrientation need
 * inflation to have finished first.
 */
package beauty.camera.sticker.ui;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import beauty.camera.sticker.photoeditor.R;

public class CountDownView extends FrameLayout {
    private TextView secondsText;
    private CountDownFinishedListener listener;

    /**
     * Seconds still to show; it is above zero exactly while a count is running, which isCounting
     * and cancel rely on.
     */
    private int remainingCount = 0;

    private boolean playSound;
    private static int tickSoundId;
    private static int countSoundId;
    /**
     * Shared by all instances and built once by the first constructor, so later views reuse the
     * first view's stream choice and sound ids.
     */
    private static SoundPool soundPool;

    private Animation exitAnimation;

    private final Handler handler = new CountDownHandler();
    private Context context;

    private class CountDownHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Message code 1 is the only one posted; each delivery steps the count down by one.
            if (msg.what == 1) {
                updateCount(remainingCount - 1);
            }
        }
    }

    public CountDownView(Context c, AttributeSet attrs) {
        super(c, attrs);

        context = c;
        exitAnimation = AnimationUtils.loadAnimation(c, R.anim.count_down_exit);
        if (soundPool == null) {
            boolean forceCountDownSound = c.getResources().getBoolean(R.bool.force_count_down_sound);
            if (forceCountDownSound) {
                // 7: the system-enforced audio stream
                soundPool = new SoundPool(1, 7, 0);
            } else {
                soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
            }
            tickSoundId = soundPool.load(c, R.raw.bbg, 1);
            countSoundId = soundPool.load(c, R.raw.count, 1);
        }
    }

    /**
     * With a start of 5, values 5 and 4 show silently, 3 and 2 play the tick sound, and 1 plays
     * the count sound. A second later, 0 hides the view and calls the listener, about five seconds
     * after the start.
     */
    private void updateCount(int newVal) {

        remainingCount = newVal;
        if (remainingCount == 0) {
            setVisibility(INVISIBLE);
            // The listener must be set before the count reaches zero, since it is called here
            // without a null check.
            listener.onCountDownFinished();
        } else {
            String iStr = String.format(getResources().getConfiguration().locale, "%d", newVal);

            secondsText.setText(iStr);
            // Resetting and clearing first lets the same exit animation replay from its start for
            // every number.
            exitAnimation.reset();
            secondsText.clearAnimation();
            secondsText.startAnimation(exitAnimation);
            Log.e("adsadsa","mPlaySound="+playSound+"  newVal="+newVal);
            if (playSound) {
                if (newVal == 1) {
                    soundPool.play(countSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
                } else if (newVal <= 3) {
                    soundPool.play(tickSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
                }
            }
            // The next step is scheduled only on this branch, so no message is pending once zero
            // is reached.
            handler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    public void cancel() {
        // Does nothing when idle and, unlike reaching zero, never calls the listener.
        if (remainingCount > 0) {
            remainingCount = 0;
            handler.removeMessages(1);
            setVisibility(INVISIBLE);

        }
    }

    /**
     * @return true when count-down timer is running.
     */
    public boolean isCounting() {
        return remainingCount > 0;
    }

    /**
     * Counts of zero or less are ignored; calling again while counting restarts the single message
     * chain from the new count.
     */
    public void startCountDown(int count, boolean playSound) {
        if (count <= 0) {
            Log.w("CountDownView", "Invalid input for countdown timer: " + count + " seconds");
            return;
        }

        setVisibility(VISIBLE);

        this.playSound = playSound;

        // Removing any pending step before restarting keeps a single chain, so a restart does not
        // tick twice per second.
        handler.removeMessages(1);
        updateCount(count);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        secondsText = (TextView) findViewById(R.id.remaining_seconds);
    }

    public void setCountDownFinishedListener(CountDownFinishedListener listener) {
        this.listener = listener;
    }

    public void setOrientation(int degree) {
        // Rotates only the digits, opposite to the given degree, leaving the frame itself
        // unrotated.
        secondsText.setRotation(-degree);
    }

    public interface CountDownFinishedListener {

        /**
         * Called when count down is finished
         */
        public void onCountDownFinished();
    }
}
