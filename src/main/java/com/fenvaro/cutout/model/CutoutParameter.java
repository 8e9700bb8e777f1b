/*
 * A plain mutable holder for one cutout session's state. Every field is public, and each accessor
 * reads or writes one of those same fields, so a value set one way is seen the other way. The list
 * setters copy the given list, so later edits to the caller's list do not reach this object. The
 * list getters return the stored list itself. Nothing here checks values against each other: the
 * crop box edges are not ordered, and lastSize is not tied to either list's size.
 */
package com.fenvaro.cutout.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Saved state of a cutout: the steps (applied and all, for redo), the crop box and the editing
 * settings, handed from the cutout view to whoever shows the result. The manual view reads the
 * fields (undoList = all steps, operationList = applied, bound* = crop box), the AI view the
 * accessors (historyList, cutoutList, crop*).
 */
public class CutoutParameter {
    public String imagePath;
    /**
     * Several fields, this one included, have only a setter; readers take the public field
     * directly.
     */
    public boolean useUri;
    public boolean aiCutout;
    public boolean modified;
    /**
     * Starts as an empty list, not null, so readers can iterate before any setter runs.
     * setHistoryList swaps in a new list instead of refilling this one, so a reference taken
     * earlier keeps the old steps.
     */
    public List<CutoutData> undoList = new ArrayList<>();
    /**
     * Follows the same rules as undoList, through getCutoutList and setCutoutList.
     */
    public List<CutoutData> operationList = new ArrayList<>();
    public int lastSize;
    /**
     * Each edge is the one float behind the matching getCrop and setCrop pair. All four start at
     * 0, so a box that was never set is the zero-size box at the origin.
     */
    public float boundLeft, boundTop, boundRight, boundBottom;
    public float offset;
    public int operateMode;
    public boolean showPoint;
    public int highlightColor;
    public int sequenceType;
    public boolean useAi;
    public int saveType;
    public boolean initialState;
    public float paintWidth;
    public int shapePosition;
    public int shapeTitlePosition;
    public boolean shapeMode;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setUseUri(boolean useUri) {
        this.useUri = useUri;
    }

    public void setAiCutout(boolean aiCutout) {
        this.aiCutout = aiCutout;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    /**
     * Returns the live list, not a copy, so adding a step to the returned list changes this
     * parameter.
     */
    public List<CutoutData> getHistoryList() {
        return undoList;
    }

    /**
     * Copies only the list: the CutoutData objects are shared, not cloned. A null argument makes
     * the ArrayList constructor throw NullPointerException.
     */
    public void setHistoryList(List<CutoutData> historyList) {
        this.undoList = new ArrayList<>(historyList);
    }

    /**
     * Returns the live list, like getHistoryList.
     */
    public List<CutoutData> getCutoutList() {
        return operationList;
    }

    public void setCutoutList(List<CutoutData> cutoutList) {
        this.operationList = new ArrayList<>(cutoutList);
    }

    public int getLastSize() {
        return lastSize;
    }

    public void setLastSize(int lastSize) {
        this.lastSize = lastSize;
    }

    public float getCropLeft() {
        return boundLeft;
    }

    public void setCropLeft(float cropLeft) {
        this.boundLeft = cropLeft;
    }

    public float getCropTop() {
        return boundTop;
    }

    public void setCropTop(float cropTop) {
        this.boundTop = cropTop;
    }

    public float getCropRight() {
        return boundRight;
    }

    public void setCropRight(float cropRight) {
        this.boundRight = cropRight;
    }

    public float getCropBottom() {
        return boundBottom;
    }

    public void setCropBottom(float cropBottom) {
        this.boundBottom = cropBottom;
    }

    public float getOffset() {
        return offset;
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }

    public int getOperateMode() {
        return operateMode;
    }

    public void setOperateMode(int operateMode) {
        this.operateMode = operateMode;
    }

    public void setShowPoint(boolean showPoint) {
        this.showPoint = showPoint;
    }

    public void setHighlightColor(int highlightColor) {
        this.highlightColor = highlightColor;
    }

    public int getSequenceType() {
        return sequenceType;
    }

    public void setSequenceType(int sequenceType) {
        this.sequenceType = sequenceType;
    }

    public boolean isUseAi() {
        return useAi;
    }

    public void setUseAi(boolean useAi) {
        this.useAi = useAi;
    }

    public int getSaveType() {
        return saveType;
    }

    public void setSaveType(int saveType) {
        this.saveType = saveType;
    }

    public boolean isInitialState() {
        return initialState;
    }

    public void setInitialState(boolean initialState) {
        this.initialState = initialState;
    }

    public void setPaintWidth(float paintWidth) {
        this.paintWidth = paintWidth;
    }

    public void setShapePosition(int shapePosition) {
        this.shapePosition = shapePosition;
    }

    public int getShapeTitlePosition() {
        return shapeTitlePosition;
    }

    public void setShapeTitlePosition(int shapeTitlePosition) {
        this.shapeTitlePosition = shapeTitlePosition;
    }

    public void setShapeMode(boolean shapeMode) {
        this.shapeMode = shapeMode;
    }
}
