package listener;

import param.StrokeItem;

/** What the stroke panel tells the editor. */
public interface StrokeCallback {
    void onStrokeClicked(StrokeItem strokeItem, int position);

    void onStrokeLongClicked(StrokeItem strokeItem, int position);

    boolean onStrokeSelected(StrokeItem strokeItem, int position);

    StrokeItem onStrokeColorClicked(StrokeItem strokeItem);
}
