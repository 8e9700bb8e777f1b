package processing;

import android.net.Uri;

import com.fenvaro.photos.imagefilters.params.FilterParams;

import edit.EditResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Applies filters, in order, to a copy of the decoded image and hands the new buffer to the target;
 * with no filters the target gets the decoded image itself.
 */
public class ImageTask extends EditResult {
    public final Uri uri;
    public final ResultListener target;
    public final List<FilterParams> filters = new ArrayList<>();

    public ImageTask(Uri uri, ResultListener target, List<FilterParams> filters) {
        this.uri = uri;
        this.target = target;
        if (filters != null) {
            this.filters.addAll(filters);
        }
    }
}
