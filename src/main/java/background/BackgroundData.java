/*
 * Carries the nine values with no logic or checks: each field is public, final and set once by the
 * constructor. Null strings are kept exactly as given.
 */
package background;

/** The background choice that came with a cutout request, handed on to the background editor. */
public class BackgroundData {
    public final String shopFileName;
    public final String backgroundTitle;
    public final int stencilBackgroundPosition;
    public final float backgroundRadio;
    public final boolean showBackgroundFragment;
    public final boolean defaultSetBackground;
    public final boolean hideBackgroundEdge;
    public final boolean immediatelyBackground;
    public final boolean fromBackground;

    /**
     * Arguments are stored unchanged in the same order as the fields, so swapping two booleans in
     * a call still compiles and goes unnoticed.
     */
    public BackgroundData(String shopFileName, String backgroundTitle, int stencilBackgroundPosition, float backgroundRadio,
                          boolean showBackgroundFragment, boolean defaultSetBackground, boolean hideBackgroundEdge,
                          boolean immediatelyBackground, boolean fromBackground) {
        this.shopFileName = shopFileName;
        this.backgroundTitle = backgroundTitle;
        this.stencilBackgroundPosition = stencilBackgroundPosition;
        this.backgroundRadio = backgroundRadio;
        this.showBackgroundFragment = showBackgroundFragment;
        this.defaultSetBackground = defaultSetBackground;
        this.hideBackgroundEdge = hideBackgroundEdge;
        this.immediatelyBackground = immediatelyBackground;
        this.fromBackground = fromBackground;
    }
}
