package data;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import entity.StencilItem;

import model.CutoutBackground;

/**
 * One shop item by its file name: a cutout stencil (several files) or a cutout background (one file).
 */
public class DataViewModel extends AndroidViewModel {
    private final DataRepository repository;

    public DataViewModel(@NonNull Application application) {
        super(application);
        repository = DataRepositoryHelper.getInstance(application).getDataRepository();
    }

    public LiveData<StencilItem> queryMultipleByFileName(String fileName) {
        return repository.getCutoutStencil(fileName);
    }

    public LiveData<CutoutBackground> querySingleByFileName(String fileName) {
        return repository.getCutoutBackground(fileName);
    }
}
