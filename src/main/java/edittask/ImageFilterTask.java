/*
 * Wraps one CutoutImageFilter call as an EditTask: the constructor stores the request, the filter
 * and a name pair, and doWork applies the filter to the request's bitmap.
 */
package edittask;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.core.util.Pair;

import com.fenvaro.cutoutfilterlib.filter.CutoutImageFilter;

import param.FilterRequest;
import task.EditTask;
import task.TaskInput;

/** Runs the named filter of the cutout filters on the request's bitmap. */
public class ImageFilterTask extends EditTask<TaskInput, Bitmap, Void> {
    private final FilterRequest request;
    private final CutoutImageFilter filter;
    private final Pair<Class, String> filterName;

    public ImageFilterTask(FilterRequest request, CutoutImageFilter filter, Pair filterName) {
        this.request = request;
        this.filter = filter;
        this.filterName = filterName;
    }

    @Override
    protected Bitmap doWork(Context context) {
        // Only the pair's second element goes to apply as the filter name, and the bitmap it
        // returns is the task's result.
        return filter.apply(request.getBitmap(), filterName.second);
    }
}
