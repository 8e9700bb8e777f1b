package filters;

/** How an edit list is merged into the editor's edits: whether the editor's filter is kept, and whether the merge is recorded. */
public class FilterFlags {
    public final boolean keepFilter;
    public final boolean record;

    public FilterFlags(boolean keepFilter, boolean record) {
        this.keepFilter = keepFilter;
        this.record = record;
    }
}
