package listener;

/** Callbacks of the text panel (none in the cutout editor). */
public interface TextCallback {
}
