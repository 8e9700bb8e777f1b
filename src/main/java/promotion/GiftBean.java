package promotion;

/**
 * One gift of the toolbar's gift box: a promoted app, its icon and its store address.
 */
public class GiftBean {
    public final String name;
    public final String iconUrl;
    public final String url;

    public GiftBean(String name, String iconUrl, String url) {
        this.name = name;
        this.iconUrl = iconUrl;
        this.url = url;
    }
}
