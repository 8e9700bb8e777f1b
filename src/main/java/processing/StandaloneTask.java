package processing;

import android.content.Context;

import edit.EditResult;

/** Work on no image of the service's, run on a thread of its own; its result goes to the target. */
public abstract class StandaloneTask extends EditResult {
    public ResultListener target;

    public abstract Object run(Context context);
}
