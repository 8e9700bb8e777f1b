package history;

/** The curves tool's history of edits, keeping at most the given number of steps. */
public class HistoryManager {
    public final int capacity;

    public HistoryManager(int capacity) {
        this.capacity = capacity;
    }
}
