package picker;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Opens the gallery's photo picker (ACTION_PICK for images, several at once unless maxCount is 1) for
 * the activity's result under requestType. The picker gets the builder's settings as extras: the uris chosen so far, the
 * editor type and style, the chosen template (selectPath, selectPosition), whether to crop, who asks
 * (fromName) and whether to show tips. finishAfter closes the activity once the picker is open.
 */
public class PickerBuilder {
    private final Activity activity;
    public ArrayList<Parcelable> uris = new ArrayList<>();
    public String editorType;
    public String styleType;
    public int requestType;
    public int maxCount;
    public boolean crop;
    public int selectPosition;
    public String selectPath;
    public String fromName;
    public boolean showTips;
    public boolean finishAfter;

    public PickerBuilder(Activity activity) {
        this.activity = activity;
    }

    public PickerBuilder build() {
        return this;
    }

    public void start() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        intent.setPackage(activity.getPackageName());
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount != 1);
        intent.putParcelableArrayListExtra("key-select-uris", uris);
        intent.putExtra("key-editor-type", editorType);
        intent.putExtra("key-style-type", styleType);
        intent.putExtra("key-request-type", requestType);
        intent.putExtra("key-crop", crop);
        intent.putExtra("key-select-position", selectPosition);
        intent.putExtra("key-select-path", selectPath);
        intent.putExtra("key-from-name", fromName);
        intent.putExtra("key-show-tips", showTips);
        activity.startActivityForResult(intent, requestType);
        if (finishAfter) {
            activity.finish();
        }
    }
}
