package params;

/** A crop's mirroring and straightening strength. */
public class CropParameter {
    public MirrorMode mirror = MirrorMode.NONE;
    public float strength;
}
