package listener;

/** The screen that hands the editor's panels their callbacks. */
public interface EditCallbackProvider {
    ToolCallback getToolCallback();

    BackgroundCallback getBackgroundCallback();

    MaskCallback getMaskCallback();

    ShapeCallback getShapeCallback();

    StrokeCallback getStrokeCallback();

    FilterCallback getFilterCallback();

    TextCallback getTextCallback();
}
