package beauty.camera.sticker.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * PLACEHOLDER, not a stand-in for outside code: the first commit's ShowAndEditorActivity (effects on
 * a recorded video or photo) is still in build.excluded, as it needs the FaceUnity renderer and the
 * effect panels. PreviewVideoActivity's "edit" button starts it by class, so the class must exist to
 * build. Delete this file when src/main/java/.../ShowAndEditorActivity.java comes into the build.
 */
public class ShowAndEditorActivity extends AppCompatActivity {
}
