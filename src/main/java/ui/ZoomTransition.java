package ui;

import android.transition.ChangeBounds;
import android.transition.ChangeImageTransform;
import android.transition.ChangeTransform;
import android.transition.TransitionSet;

/** The shared-element zoom between a thumbnail and the full-screen image: bounds, transform and image matrix together. */
public class ZoomTransition extends TransitionSet {
    public ZoomTransition() {
        setOrdering(ORDERING_TOGETHER);
        addTransition(new ChangeBounds());
        addTransition(new ChangeTransform());
        addTransition(new ChangeImageTransform());
    }
}
