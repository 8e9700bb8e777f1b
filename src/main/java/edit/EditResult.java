package edit;

import processing.ResultMode;

/** An edit handed to the processing service: the base of its tasks. */
public abstract class EditResult {
    public ResultMode mode = ResultMode.Merge;
}
