/*
 * Wires the panel's ratio buttons to the activity's crop view, so each click sets the crop
 * rectangle's aspect ratio on that CropView.
 */
package com.fenvaro.photos.imageprocs.crop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import lib.photo.editor.res.R;

/**
 * The crop screen's panel: picks the crop rectangle's aspect ratio (free, 1:1, 4:3, 3:4, 16:9);
 * the crop view takes the largest centred rectangle of that ratio.
 */
public class CropPanelFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_crop_panel, container, false);
        int[] ids = {R.id.crop_ratio_free, R.id.crop_ratio_1_1, R.id.crop_ratio_4_3, R.id.crop_ratio_3_4, R.id.crop_ratio_16_9};
        for (int id : ids) {
            view.findViewById(id).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // The crop view is in the activity's layout, not this fragment's, so it is looked up there
        // on every click.
        CropView cropView = requireActivity().findViewById(R.id.crop_view);
        int id = v.getId();
        if (id == R.id.crop_ratio_1_1) {
            // Each ratio is the first number over the second: 4:3 gives 1.333 and 3:4 gives 0.75.
            cropView.setCropRatio(1f);
        } else if (id == R.id.crop_ratio_4_3) {
            cropView.setCropRatio(4f / 3f);
        } else if (id == R.id.crop_ratio_3_4) {
            cropView.setCropRatio(3f / 4f);
        } else if (id == R.id.crop_ratio_16_9) {
            cropView.setCropRatio(16f / 9f);
        } else {
            // The free button, and any other clicked id, sets 0, the free ratio.
            cropView.setCropRatio(0f);
        }
    }
}
