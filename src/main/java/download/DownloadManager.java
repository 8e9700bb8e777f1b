package download;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import androidx.fragment.app.FragmentManager;

import entity.StencilItem;

import model.CutoutBackground;

/**
 * Takes a downloaded shop item on to its use: the photo picker, whose pick goes back with the item's
 * fields to the screen that opened the shop.
 */
public class DownloadManager {

    /** Opens the photo picker for the item; its answer comes back under requestCode. */
    public void startDetail(Activity activity, int requestCode) {
        Intent picker = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(picker, requestCode);
    }

    /**
     * Returns the picker's answer with the used item's file name and size from the activity and closes it
     * when finish is set. The item is the stencil or the background, whichever is not null.
     */
    public void onResult(Activity activity, StencilItem stencil, CutoutBackground background, Intent data,
                         FragmentManager fragmentManager, boolean finish, boolean returnResult) {
        if (!returnResult || data == null) {
            return;
        }
        Intent result = new Intent(data);
        if (stencil != null) {
            result.putExtra("key_shop_fileName", stencil.fileName);
            result.putExtra("key_background_title", stencil.groupName);
            result.putExtra("key_stencil_background_position", stencil.position);
        } else if (background != null) {
            result.putExtra("key_shop_fileName", background.fileName);
            result.putExtra("key_background_title", background.groupName);
            result.putExtra("key_stencil_background_position", background.position);
        }
        activity.setResult(Activity.RESULT_OK, result);
        if (finish) {
            activity.finish();
        }
    }
}
