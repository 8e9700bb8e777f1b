package edittask;

import background.BackgroundTask;

/** Decodes a stencil's effect picture (the layer drawn over the cutout). */
public class EffectTask extends BackgroundTask {
    public EffectTask(String path, int maxSize) {
        super(path, 0, maxSize);
    }
}
