package promotion;

import java.util.ArrayList;

public interface AppListListener {
    /** Called on the main thread with the loaded list; returns whether the list was handled. */
    boolean onItemsLoaded(ArrayList<AppItem> items);
}
