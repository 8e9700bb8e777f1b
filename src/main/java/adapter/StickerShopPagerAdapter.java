package adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import fragment.EditorFragment;

/**
 * The sticker shop's pages: the sticker groups (EditorFragment, which opens a tapped group through the
 * host's OnStickerGroupClickListener). The host sets the style fields before the adapter is set.
 */
public class StickerShopPagerAdapter extends FragmentPagerAdapter {
    public String shopStyleType;
    public boolean immersiveStatusBar;
    public boolean followSystem;

    public StickerShopPagerAdapter(@NonNull FragmentManager fm, int behavior) {
        super(fm, behavior);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return new EditorFragment();
    }

    @Override
    public int getCount() {
        return 1;
    }
}
