/*
 * An empty subclass of androidx FileProvider; all its file-sharing behaviour is inherited.
 */
package beauty.camera.sticker;

import androidx.core.content.FileProvider;

public class Camera15FileProvider extends FileProvider {
}
