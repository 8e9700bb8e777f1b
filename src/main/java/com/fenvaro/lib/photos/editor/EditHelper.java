package com.fenvaro.lib.photos.editor;

import java.util.ArrayList;
import java.util.List;

import edit.CurvesEdit;
import filters.FilterFlags;

/**
 * The photo editor's edit list as its tools reach it (PhotoEditorActivity.getEditHelper()): merging a
 * tool's edits gives the edits that change the photo; the defaults are none.
 */
public class EditHelper {
    /** The edits of the list that change the photo: a curves edit whose tables all map each level to itself changes nothing. */
    public List<CurvesEdit> mergeEdits(List<CurvesEdit> edits, FilterFlags flags) {
        List<CurvesEdit> merged = new ArrayList<>();
        if (edits != null) {
            for (CurvesEdit edit : edits) {
                if (edit.curvesData != null && !isIdentity(edit)) {
                    merged.add(edit);
                }
            }
        }
        return merged;
    }

    public List<CurvesEdit> defaultEdits() {
        return new ArrayList<>();
    }

    private static boolean isIdentity(CurvesEdit edit) {
        for (int i = 0; i < 256; i++) {
            if (edit.curvesData.red[i] != i || edit.curvesData.green[i] != i || edit.curvesData.blue[i] != i) {
                return false;
            }
        }
        return true;
    }
}
