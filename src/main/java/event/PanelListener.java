package event;

import androidx.fragment.app.Fragment;

/** The screen that closes a panel. */
public interface PanelListener {
    void removePanel(Fragment fragment);
}
