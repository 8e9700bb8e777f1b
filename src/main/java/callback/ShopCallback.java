package callback;

/** A shop screen that its shop fragment asks to close once an item is chosen. */
public interface ShopCallback {
    void onCloseShop();
}
