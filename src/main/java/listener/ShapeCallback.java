package listener;

import param.ShapeParam;

/** What the shape panel tells the editor: the canvas ratio and shape. */
public interface ShapeCallback {
    void onRatioSelected(float radio);

    void onShapeSelected(ShapeParam shapeParam);
}
