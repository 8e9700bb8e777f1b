package listener;

/** Callbacks of the tool panel (none in the cutout editor). */
public interface ToolCallback {
}
