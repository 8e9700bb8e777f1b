/*
 * Gives the UI a LiveData list of effects that are selected and not local. The list is built on
 * the first getEffects call from Room's invalidation tracker, so it is queried again whenever the
 * effects table changes while observed.
 */
package beauty.camera.sticker.remote;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import beauty.camera.sticker.remote.entity.AppDatabase;
import beauty.camera.sticker.remote.entity.EffectBean;

import database.EffectDatabase;

import java.util.ArrayList;
import java.util.List;

/** The downloaded effects (on disk, not shipped in the app's assets), read from the effect database whenever it changes. */
public class EffectListViewModel extends AndroidViewModel {
    private LiveData<List<EffectBean>> effects;

    public EffectListViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<List<EffectBean>> getEffects() {
        // Created once and cached, so every observer of this ViewModel shares one query.
        if (effects == null) {
            AppDatabase database = EffectDatabase.getInstance(getApplication());
            // The false argument runs the query outside a transaction. The callable runs on Room's
            // query executor, off the main thread, each time the effects table is invalidated
            // while the LiveData is active.
            effects = database.getInvalidationTracker().createLiveData(new String[]{"effects"}, false, () -> {
                List<EffectBean> downloaded = new ArrayList<>();
                for (EffectBean effect : database.getEffectDao().getAllEffects()) {
                    // Both conditions must hold: a selected local effect is dropped, and so is an
                    // unselected downloaded one.
                    if (effect.isSelected() && !effect.isLocal()) {
                        downloaded.add(effect);
                    }
                }
                return downloaded;
            });
        }
        return effects;
    }
}
