package processing;

import edit.EditResult;

import java.util.ArrayList;

/** Edits dispatched one after another, each to wherever its kind goes. */
public class SequenceTask extends EditResult {
    public final ArrayList<EditResult> tasks = new ArrayList<>();
}
