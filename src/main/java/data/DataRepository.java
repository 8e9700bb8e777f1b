/*
 * Wraps each cutout-shop query of StickerDatabase in LiveData through Room's invalidation tracker,
 * naming the one table whose changes should rerun it; the filtered queries capture their argument
 * in a lambda.
 */
package data;

import androidx.lifecycle.LiveData;

import database.StickerDatabase;

import entity.CutoutStencilGroup;
import entity.StencilItem;

import java.util.List;
import java.util.concurrent.Callable;

import model.CutoutBackground;
import model.CutoutBackgroundGroup;

/**
 * The cutout shop's rows of the sticker database as LiveData: each is queried again whenever its table
 * changes (a download worker writing a row, a catalogue being stored).
 */
public class DataRepository {
    private final StickerDatabase database;

    /**
     * Package-private: DataRepositoryHelper builds it over the holder's database.
     */
    DataRepository(StickerDatabase database) {
        this.database = database;
    }

    /**
     * Room runs query on its own executor while the LiveData is observed, and again after each
     * write to table; false means no transaction wraps the query. The name must be an existing
     * Room table, or createLiveData throws IllegalArgumentException.
     */
    private <T> LiveData<T> watch(String table, Callable<T> query) {
        return database.roomDatabase.getInvalidationTracker().createLiveData(new String[]{table}, false, query);
    }

    public LiveData<List<CutoutBackgroundGroup>> getCutoutBackgroundGroups() {
        return watch("CutoutBackgroundGroup", database::getCutoutBackgroundGroups);
    }

    public LiveData<List<CutoutStencilGroup>> getCutoutStencilGroups() {
        return watch("CutoutStencilGroup", database::getCutoutStencilGroups);
    }

    public LiveData<List<CutoutBackground>> getCutoutBackgrounds(String groupName) {
        // Each call returns a new LiveData that runs its own query, so callers keep the returned
        // object rather than calling again for each observer.
        return watch("CutoutBackground", () -> database.getCutoutBackgrounds(groupName));
    }

    public LiveData<List<StencilItem>> getCutoutStencils(String groupName) {
        return watch("CutoutStencil", () -> database.getCutoutStencils(groupName));
    }

    public LiveData<List<CutoutBackground>> getDownloadedCutoutBackgrounds() {
        return watch("CutoutBackground", database::getDownloadedCutoutBackgrounds);
    }

    public LiveData<List<StencilItem>> getDownloadedCutoutStencils() {
        return watch("CutoutStencil", database::getDownloadedCutoutStencils);
    }

    public LiveData<CutoutBackground> getCutoutBackground(String fileName) {
        return watch("CutoutBackground", () -> database.getCutoutBackgroundByFileName(fileName));
    }

    public LiveData<StencilItem> getCutoutStencil(String fileName) {
        return watch("CutoutStencil", () -> database.getCutoutStencilByFileName(fileName));
    }
}
