package beauty.camera.sticker.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

/**
 * A row of check boxes of which one at a time is checked, like a RadioGroup of check boxes. Each
 * tap on a box checks it and reports its id, even when it was checked already.
 */
public class CheckGroup extends LinearLayout {
    private int checkedId = View.NO_ID;
    private CheckedChangeListener listener;

    public interface CheckedChangeListener {
        void onCheckedChanged(CheckGroup group, int checkedId);
    }

    public CheckGroup(Context context) {
        this(context, null);
    }

    public CheckGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof CompoundButton) {
            child.setOnClickListener(v -> check(v.getId()));
        }
    }

    public void setOnCheckedChangeListener(CheckedChangeListener listener) {
        this.listener = listener;
    }

    public int getCheckedCheckBoxId() {
        return checkedId;
    }

    public void check(int id) {
        checkedId = id;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof CompoundButton) {
                ((CompoundButton) child).setChecked(child.getId() == id);
            }
        }
        if (listener != null) {
            listener.onCheckedChanged(this, id);
        }
    }
}
