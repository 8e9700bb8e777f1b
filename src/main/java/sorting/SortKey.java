package sorting;

/**
 * An order of the gallery lists, by its id (MediaItem's SORT_KEY_NAME and SORT_KEY_DATE).
 */
public final class SortKey {
    public final int id;

    public SortKey(int id) {
        this.id = id;
    }
}
