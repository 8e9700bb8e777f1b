/*
 * Preference row that shows a numeric badge taken from RecommendState in the R.id.tv_badge view of
 * its bound layout. onBindViewHolder looks up and caches that view each time the row is bound.
 * refreshBadge reuses the cached view to update the badge later. The badge is visible only when it
 * has not been dismissed and the count is above zero.
 */
package beauty.camera.sticker.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import beauty.camera.sticker.photoeditor.R;
import promotion.RecommendState;

public class RecommendPreference extends Preference {

    /**
     * Points at the view from the most recent bind and stays null until the first bind or when the
     * layout has no such view.
     */
    private TextView badgeView;

    public RecommendPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public RecommendPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RecommendPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecommendPreference(Context context) {
        super(context);
    }

    /**
     * Does nothing before the first bind. After that it updates whichever view was bound last, so
     * a rebound row shows the new state.
     */
    public void refreshBadge() {
        if (badgeView == null) {
            return;
        }

        if (!RecommendState.isBadgeDismissed() && RecommendState.getBadgeCount() > 0) {
            badgeView.setText(String.valueOf(RecommendState.getBadgeCount()));
            badgeView.setVisibility(View.VISIBLE);
        } else {
            badgeView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // A layout without tv_badge leaves the badge field null, and later refreshBadge calls then
        // do nothing.
        badgeView = (TextView) holder.findViewById(R.id.tv_badge);
        if (badgeView != null){
            if (!RecommendState.isBadgeDismissed() && RecommendState.getBadgeCount() > 0) {
                badgeView.setText(String.valueOf(RecommendState.getBadgeCount()));
                badgeView.setVisibility(View.VISIBLE);
            } else {
                badgeView.setVisibility(View.GONE);
            }
        }
    }

}
