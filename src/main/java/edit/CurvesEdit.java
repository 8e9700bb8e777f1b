package edit;

import types.EditType;

/** One edit of the photo editor's list: its type and, for curves, its tables. */
public class CurvesEdit {
    public EditType type;
    public CurvesData curvesData;

    public void selectType(EditType type) {
        this.type = type;
    }
}
