package beauty.camera.sticker.remote;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import beauty.camera.sticker.remote.entity.EffectBean;

import database.EffectDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/** The downloaded effects (on disk, not shipped in the app's assets), read once from the effect database. */
public class EffectListViewModel extends AndroidViewModel {
    private MutableLiveData<List<EffectBean>> effects;

    public EffectListViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<List<EffectBean>> getEffects() {
        if (effects == null) {
            effects = new MutableLiveData<>();
            Executors.newSingleThreadExecutor().execute(() -> {
                List<EffectBean> downloaded = new ArrayList<>();
                for (EffectBean effect : EffectDatabase.getInstance(getApplication()).getEffectDao().getAllEffects()) {
                    if (effect.isSelected() && !effect.isLocal()) {
                        downloaded.add(effect);
                    }
                }
                effects.postValue(downloaded);
            });
        }
        return effects;
    }
}
