package callback;

/** A shop screen that its shop fragment sends back once an item is chosen. */
public interface OnShopBackListener {
    void onShopBack();
}
