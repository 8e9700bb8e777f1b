package promotion;

/**
 * One app of the cross-promotion list.
 */
public class AppItem {
    public final String name;
    public final String url;

    public AppItem(String name, String url) {
        this.name = name;
        this.url = url;
    }
}
