/*
 * Loads the effects on a one-off background executor by filtering every effect from the DAO by
 * type id, then swaps them into the list on the main thread. The host activity, cast to
 * ActivityCallback on attach, holds the current effect and handles select, collect and uncollect.
 * Each bind reads the current effect to set the selected mark. While started, the fragment is
 * registered on the event bus and rebinds every cell when an effect message arrives.
 */
package fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import beauty.camera.sticker.photoeditor.R;
import beauty.camera.sticker.remote.entity.EffectBean;

import bus.EventBusUtils;
import callback.ActivityCallback;
import collect.EffectCollector;
import com.bumptech.glide.Glide;
import database.EffectDatabase;
import event.EventMessage;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The effects editor's effect list: the effects of one type (argument "key-effect-type-id") from the effect
 * database. A tap applies an effect (or clears it, when it is the current one), a long press collects or
 * uncollects it; the current effect is marked, and follows the screen's messages.
 */
public class EffectFragment extends Fragment {
    /**
     * Read through requireArguments in onCreateView, so the fragment needs an arguments bundle; if
     * this int key is missing, getInt returns 0.
     */
    private static final String KEY_EFFECT_TYPE_ID = "key-effect-type-id";

    /**
     * Changed only inside the task posted to the main thread, which is also where the adapter
     * reads it.
     */
    private final List<EffectBean> effects = new ArrayList<>();
    private ActivityCallback callback;
    private RecyclerView.Adapter<Holder> adapter;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException at attach if the host does not implement ActivityCallback.
        callback = (ActivityCallback) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.fragment_effect, container, false);
        list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new RecyclerView.Adapter<Holder>() {
            @NonNull
            @Override
            public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_effect, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull Holder holder, int position) {
                EffectBean effect = effects.get(position);
                Glide.with(holder.icon).load(effect.getIconPath()).into(holder.icon);
                EffectBean current = callback.getCurrentEffect();
                // Compares names rather than identity, so a bean with the same name from another
                // load still shows as selected. With no current effect, nothing is marked.
                holder.itemView.setSelected(current != null && current.getName().equals(effect.getName()));
                // The click only reports to the activity; this fragment redraws the mark when the
                // event message arrives.
                holder.itemView.setOnClickListener(v -> callback.onEffectSelected(effect));
                holder.itemView.setOnLongClickListener(v -> {
                    // The collected state is checked at press time, so repeated long presses
                    // alternate between collecting and uncollecting. Returning true consumes the
                    // press, so no click follows it.
                    if (EffectCollector.getInstance().isCollected(v.getContext(), effect)) {
                        callback.onEffectUncollect(effect);
                    } else {
                        callback.onEffectCollect(effect);
                    }
                    return true;
                });
            }

            @Override
            public int getItemCount() {
                return effects.size();
            }
        };
        list.setAdapter(adapter);
        // Loading starts only after the adapter is assigned, because the posted result calls
        // adapter.notifyDataSetChanged.
        loadEffects(requireArguments().getInt(KEY_EFFECT_TYPE_ID));
        return list;
    }

    private void loadEffects(int typeId) {
        Context app = requireContext().getApplicationContext();
        Handler main = new Handler(Looper.getMainLooper());
        // A fresh executor for each load. Calling shutdown right after submitting still lets the
        // queued task run, and then the thread ends.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            List<EffectBean> found = new ArrayList<>();
            // Filters in memory over all effects. For example, with type id 3, only beans whose
            // getTypeId() is 3 are kept, in DAO order.
            for (EffectBean effect : EffectDatabase.getInstance(app).getEffectDao().getAllEffects()) {
                if (effect.getTypeId() == typeId) {
                    found.add(effect);
                }
            }
            // The swap runs on the main thread, so the list never changes in the middle of a bind.
            main.post(() -> {
                effects.clear();
                effects.addAll(found);
                adapter.notifyDataSetChanged();
            });
        });
        executor.shutdown();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so messages sent while the fragment is
        // stopped are not received here.
        EventBusUtils.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBusUtils.unregister(this);
    }

    /** The screen's current effect changed: mark it. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(EventMessage message) {
        // adapter is null before onCreateView runs. Messages without the effect bean key are
        // ignored.
        if (message.containsKey("key-effect-bean") && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;

        Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.effect_icon);
        }
    }
}
