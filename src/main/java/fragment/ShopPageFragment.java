package fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.ShopPagerAdapter;

import com.bumptech.glide.Glide;
import com.fenvaro.cutoutbackgroud.R;
import com.fenvaro.cutoutbackgroud.activity.ShopDetailActivity;

import config.PhotoLibUrls;

import download.DownloadConfigHolder;

import entity.DownloadEntity;
import entity.StencilItem;

import java.util.ArrayList;
import java.util.List;

import model.CutoutBackground;

import viewmodel.CutoutViewModel;

/**
 * One page of the cutout shop: a grid of backgrounds or stencils. Tapping an item selects it; a downloaded
 * item then goes on to the photo picker, any other to its detail screen to be downloaded first. Both
 * answer the shop under its request code.
 */
public abstract class ShopPageFragment extends Fragment {
    private final List<DownloadEntity> items = new ArrayList<>();
    private final ItemAdapter adapter = new ItemAdapter();

    /** The album or group this page shows, null on the user's own space. */
    protected String getPageName() {
        return requireArguments().getString(ShopPagerAdapter.KEY_NAME);
    }

    /** Starts observing this page's items, handing each new list to setItems. */
    protected abstract void observeItems(CutoutViewModel viewModel);

    /** Tells the shop which item was picked. */
    protected abstract void onItemSelected(DownloadEntity item);

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fenvaro_fragment_shop_page, container, false);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        observeItems(new ViewModelProvider(requireActivity()).get(CutoutViewModel.class));
    }

    protected void setItems(List<? extends DownloadEntity> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }

    private static boolean isDownloaded(DownloadEntity item) {
        return item instanceof StencilItem ? ((StencilItem) item).cutoutStencilType == 2
                : ((CutoutBackground) item).cutoutBackgroundType == 2;
    }

    private void onItemClick(DownloadEntity item) {
        onItemSelected(item);
        Bundle args = requireArguments();
        int requestCode = args.getInt(ShopPagerAdapter.KEY_REQUEST_CODE, -1);
        if (isDownloaded(item)) {
            DownloadConfigHolder.get().getDownloadManager().startDetail(requireActivity(), requestCode);
        } else {
            Intent intent = new Intent(requireContext(), ShopDetailActivity.class);
            intent.putExtra("shopDetailFileName", item.fileName);
            intent.putExtra("shopDetailRequestCode", requestCode);
            // 0 is the stencil (several files), any other value the background (one file).
            intent.putExtra("key_background_type", item instanceof StencilItem ? 0 : 1);
            intent.putExtra("key_shop_style_type", args.getString(ShopPagerAdapter.KEY_STYLE_TYPE));
            requireActivity().startActivityForResult(intent, requestCode);
        }
    }

    private class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(getLayoutInflater().inflate(R.layout.fenvaro_item_shop_material, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            DownloadEntity item = items.get(position);
            ImageView thumb = holder.itemView.findViewById(R.id.iv_material_thumb);
            Glide.with(thumb).load(PhotoLibUrls.getBaseUrl() + item.thumbPath).into(thumb);
            holder.itemView.findViewById(R.id.iv_material_download).setVisibility(isDownloaded(item) ? View.GONE : View.VISIBLE);
            holder.itemView.setOnClickListener(v -> onItemClick(item));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
