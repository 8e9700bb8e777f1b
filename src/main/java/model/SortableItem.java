package model;

/**
 * Base of the gallery's list entries (media items and their groups): the dates and size the lists sort by,
 * and the keys for sorting by name, searching and grouping. takenTime and addedTime are other names of
 * dateTaken and dateAdded.
 */
public abstract class SortableItem {
    public long dateTaken;
    public long dateAdded;
    public long modifiedTime;
    public long fileSize;
    public String titleKey;
    public String pinyinKey;
    public String searchKey;
    public String groupKey;
    /** The label of the group the item is listed under (its day in the timeline), for the fast scroller. */
    public String sortKey;
    /** The group's title as shown (the fast scroller's date label). */
    public String title;

    public long getTakenTime() {
        return dateTaken;
    }

    public void setTakenTime(long takenTime) {
        dateTaken = takenTime;
    }

    public long getAddedTime() {
        return dateAdded;
    }

    public void setAddedTime(long addedTime) {
        dateAdded = addedTime;
    }

    /** Newest first: by date taken, then by date added; 0 when both are equal. */
    public int compareItem(SortableItem other) {
        int result = Long.compare(other.dateTaken, dateTaken);
        return result != 0 ? result : Long.compare(other.dateAdded, dateAdded);
    }

    public int compareTo(SortableItem other) {
        return compareItem(other);
    }

    public int compareTo(Object other) {
        return compareItem((SortableItem) other);
    }
}
