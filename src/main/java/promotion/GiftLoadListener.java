package promotion;

import java.util.ArrayList;

/**
 * Told when the gift box's gifts have been loaded; returns whether it took them.
 */
public interface GiftLoadListener {
    boolean onGiftsLoaded(ArrayList<GiftBean> gifts);
}
