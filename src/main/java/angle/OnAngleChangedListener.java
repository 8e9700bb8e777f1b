package angle;

/** Told each new angle of the crop angle dial, in degrees from -45 to 45. */
public interface OnAngleChangedListener {
    void onAngleChanged(float angle);
}
