package database;

import beauty.camera.sticker.remote.entity.EffectBean;

import java.util.List;

/**
 * The effect database's queries (tables effects and effectSet), implemented by EffectDao_Impl.
 */
public interface EffectDao {
    List<EffectBean> getAllEffects();

    List<EffectBean> getEffectsByType(String typeName);

    EffectBean getEffect(String name);

    void updateEffect(EffectBean effect);

    /** Inserts the effect, or replaces the row of the same name. */
    void saveEffect(EffectBean effect);

    /** Inserts the set, or replaces the row of the same type id. */
    void saveEffectSet(EffectSet set);

    void clearEffects();

    void clearEffectSets();
}
