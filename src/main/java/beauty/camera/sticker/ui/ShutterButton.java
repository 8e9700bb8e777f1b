/*
 * Shutter control that switches between photo and video modes and shows recording progress. Its
 * child views are found by id in onFinishInflate, so it must be inflated from a layout holding
 * photoButton, inside_icon and recordingProgressView. Until that point every method that touches a
 * child view would hit a null field. A scroll position picks the mode, the icon and its slide-in
 * animation. Progress is shown by swapping the button background for the progress ring.
 */
package beauty.camera.sticker.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import beauty.camera.sticker.photoeditor.R;

public class ShutterButton extends FrameLayout implements AutoCenterHorizontalScrollView.ShutterPositionListener {

    private Context context;
    private RelativeLayout photoButton;
    private CompletedView progressView;
    private ImageView insideIcon;

    /**
     * Starts as PHOTO and changes only through setModeByPosition.
     */
    private ShutterMode mode = ShutterMode.PHOTO;

    public enum ShutterMode{
        PHOTO,VIDEO
    }

    public ShutterButton(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public ShutterButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ShutterButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public void unselect(){
        photoButton.setSelected(false);
    }

    public void select(){
        photoButton.setSelected(true);
    }

    /**
     * Applies the same state to the button, the inner icon and the ring background so that all
     * three match.
     */
    public void setButtonActivated(boolean activated){
        photoButton.setActivated(activated);
        insideIcon.setActivated(activated);
        progressView.setRingBackground(activated);
    }

    public void setModeByPosition(int position) {
        Log.e("LaunchTime", "position="+position);
        // Position 0 selects photo and position 1 selects video. Any other position leaves both
        // the mode and the icon unchanged.
        if(position == 0){
            mode = ShutterMode.PHOTO;
            // The icon is cleared and animated only while it is visible, so a hidden icon is not
            // animated when photo mode is chosen.
            if(insideIcon.getVisibility() == View.VISIBLE){
                insideIcon.setImageResource(0);
                insideIcon.setAnimation(AnimationUtils.makeInAnimation(context,true));
            }
        }else if(position == 1){
            mode = ShutterMode.VIDEO;
            insideIcon.setImageResource(R.drawable.selector_video_start_icon);
            insideIcon.setAnimation(AnimationUtils.makeInAnimation(context,true));
        }
    }

    public void showProgress(){
        // The button background is removed while the ring is shown, and hideProgress puts back
        // shape_shutter_button. The two calls should therefore alternate.
        photoButton.setBackgroundResource(0);
        progressView.setVisibility(VISIBLE);
    }

    public void hideProgress(){
        photoButton.setBackgroundResource(R.drawable.shape_shutter_button);
        progressView.setVisibility(GONE);
    }

    public void setProgress(int progress){
        progressView.setProgress(progress);
    }

    public ShutterMode getMode() {
        return mode;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        photoButton = (RelativeLayout) findViewById(R.id.photoButton);
        insideIcon = (ImageView) findViewById(R.id.inside_icon);
        progressView = findViewById(R.id.recordingProgressView);
    }

    /**
     * Sets the progress view's total, which setProgress values are then measured against.
     */
    public void setVideoDuration(int videoRecordMaxDurationInMillis) {
        progressView.setTotalProgress(videoRecordMaxDurationInMillis);
    }
}
