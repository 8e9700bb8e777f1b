package bean;

import androidx.fragment.app.Fragment;

/**
 * One page of the cutout shop: its fragment, the album or group it shows (null for the user's own
 * space), the request code the picked photo returns under, and the caller's intercept size.
 */
public class FragmentBean {
    public final Fragment fragment;
    public final String name;
    public final int requestCode;
    public final int interceptSize;

    public FragmentBean(Fragment fragment, String name, int requestCode, int interceptSize) {
        this.fragment = fragment;
        this.name = name;
        this.requestCode = requestCode;
        this.interceptSize = interceptSize;
    }
}
