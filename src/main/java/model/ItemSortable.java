package model;

/**
 * An entry that sorts among the others of its list (see SortableItem.compareItem).
 */
public interface ItemSortable extends Comparable<Object> {
}
