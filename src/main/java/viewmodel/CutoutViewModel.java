/*
 * Serves the cutout shop's screens from the data repository. The two group lists are fetched once
 * in the constructor and the same LiveData objects are returned to every caller, while each item
 * query asks the repository again on every call. The view model lives as long as its owner's
 * scope, so the group lists survive configuration changes.
 */
package viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import data.DataRepository;
import data.DataRepositoryHelper;

import entity.CutoutStencilGroup;
import entity.StencilItem;

import java.util.List;

import model.CutoutBackground;
import model.CutoutBackgroundGroup;

/**
 * The cutout shop's pages: the background albums and the stencil groups, and the items of each.
 */
public class CutoutViewModel extends AndroidViewModel {
    private final DataRepository repository;
    private final LiveData<List<CutoutBackgroundGroup>> albumList;
    private final LiveData<List<CutoutStencilGroup>> cutoutList;

    public CutoutViewModel(@NonNull Application application) {
        super(application);
        // Built from the Application, so the view model holds no activity.
        repository = DataRepositoryHelper.getInstance(application).getDataRepository();
        albumList = repository.getCutoutBackgroundGroups();
        cutoutList = repository.getCutoutStencilGroups();
    }

    public LiveData<List<CutoutBackgroundGroup>> getAlbumList() {
        return albumList;
    }

    public LiveData<List<CutoutStencilGroup>> getCutoutList() {
        return cutoutList;
    }

    /**
     * Each call returns a new LiveData from the repository; keep the returned object rather than
     * calling again for every observer.
     */
    public LiveData<List<CutoutBackground>> getBackgrounds(String albumName) {
        return repository.getCutoutBackgrounds(albumName);
    }

    public LiveData<List<StencilItem>> getStencils(String groupName) {
        return repository.getCutoutStencils(groupName);
    }

    /**
     * Only the downloaded cutout backgrounds; the stencil counterpart below works the same way.
     */
    public LiveData<List<CutoutBackground>> getDownloadedBackgrounds() {
        return repository.getDownloadedCutoutBackgrounds();
    }

    public LiveData<List<StencilItem>> getDownloadedStencils() {
        return repository.getDownloadedCutoutStencils();
    }
}
