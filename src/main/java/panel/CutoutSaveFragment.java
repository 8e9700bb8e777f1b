/*
 * Shows a save's progress as a bar and a percentage label, fed through SaveCallback, and passes
 * completion to the host activity's mask callback. newInstance stores whether the close button
 * shows in the arguments, and onCreateView reads that flag and binds the views that onSaveProgress
 * updates later. onSaveSuccess sends 100 through the same progress path before calling onSaveDone.
 */
package panel;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenvaro.cutoutbackgroud.R;

import listener.EditCallbackProvider;
import listener.SaveCallback;

/** The save panel: the save's progress; once saved the editor is done. */
public class CutoutSaveFragment extends Fragment implements SaveCallback {
    /**
     * Stays null until onCreateView runs, so progress reported before the view exists is dropped
     * by the check in onSaveProgress.
     */
    private ProgressBar progressBar;
    private TextView progressText;

    public static CutoutSaveFragment newInstance(boolean showClose) {
        CutoutSaveFragment fragment = new CutoutSaveFragment();
        Bundle args = new Bundle();
        args.putBoolean("key_show_close", showClose);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cutout_save_panel, container, false);
        progressBar = view.findViewById(R.id.save_progress);
        progressText = view.findViewById(R.id.save_progress_text);
        View close = view.findViewById(R.id.save_close);
        // requireArguments throws when the fragment was built without arguments, so create it
        // through newInstance.
        close.setVisibility(requireArguments().getBoolean("key_show_close") ? View.VISIBLE : View.GONE);
        // The host activity must implement EditCallbackProvider, because this cast has no check.
        close.setOnClickListener(v -> ((EditCallbackProvider) requireActivity()).getMaskCallback().onMaskClosed());
        return view;
    }

    @Override
    public void onSaveProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
            // For example, 42 shows "42%". progressText is bound in the same onCreateView as
            // progressBar, so checking the bar alone covers both.
            progressText.setText(progress + "%");
        }
    }

    @Override
    public void onSaveSuccess(Uri uri) {
        onSaveProgress(100);
        // The instanceof test is also false when getActivity is null after detach, so a late
        // success only updates the progress.
        if (getActivity() instanceof EditCallbackProvider) {
            ((EditCallbackProvider) getActivity()).getMaskCallback().onSaveDone();
        }
    }
}
