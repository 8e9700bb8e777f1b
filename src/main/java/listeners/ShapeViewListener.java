package listeners;

/** Listener that the shape-mask view holds. */
public interface ShapeViewListener {
}
