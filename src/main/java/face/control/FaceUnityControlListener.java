package face.control;

import com.faceunity.entity.MakeupItem;

import java.util.List;

/**
 * What the beauty panels send to the face-effects renderer: skin and face-shape levels (0..1), the
 * filter and its level, and the makeup look and its intensity.
 */
public interface FaceUnityControlListener {
    void setBlurLevel(float level);

    void setColorLevel(float level);

    void setRedLevel(float level);

    void setEyeBright(float level);

    void setToothWhiten(float level);

    void setRemovePouch(float level);

    void setNasolabialFolds(float level);

    void setSkinDetect(float level);

    void setEyeEnlarging(float level);

    void setCheekThinning(float level);

    void setCheekV(float level);

    void setCheekNarrow(float level);

    void setCheekSmall(float level);

    void setChinIntensity(float level);

    void setForeheadIntensity(float level);

    void setNoseIntensity(float level);

    void setMouthIntensity(float level);

    void setCanthusIntensity(float level);

    void setEyeSpace(float level);

    void setEyeRotate(float level);

    void setLongNose(float level);

    void setPhiltrum(float level);

    void setSmile(float level);

    void selectFilter(String name);

    void setFilterLevel(float level);

    void selectMakeup(List<MakeupItem> items);

    void setMakeupIntensity(float intensity);

    /** The position (ms) of an effect's music track, sent while it plays. */
    default void onProgress(int position) {
    }
}
